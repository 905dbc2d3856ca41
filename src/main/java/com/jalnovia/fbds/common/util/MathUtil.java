package com.jalnovia.fbds.common.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MathUtil
{
	
	/**
	 * DecimalFormat rounds HALF_EVEN by default, so 0.125 becomes 0.12. The decimal point is '.'
	 * in every locale, and the methods are synchronized as DecimalFormat is not thread-safe.
	 */
	static DecimalFormat df_00 = new DecimalFormat("###0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));//自动四舍五入
	static DecimalFormat df_0 = new DecimalFormat("###0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));

	public static synchronized double twoDecimal(double n) {
    	return Double.parseDouble(df_00.format(n));    	
    }
	
	public static synchronized String numericParser(String value) {
		if(isNumeric(value)){
			return df_0.format(Double.parseDouble(value));
		}else{
			return "0.0";
		}    	
    }
	
	public static boolean isNumeric(String str){ 

		// NaN, Infinity and text that Double.parseDouble does not take are rejected.
		if(str.equals("NaN")||str.contains("Infinity")){
			return false;
		}		
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException e) {
			return false;
		}
		return true; 
		}


}

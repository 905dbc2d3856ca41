package com.jalnovia.fbds.common.util;

import java.text.DecimalFormat;

public class MathUtil
{
	
	/**
	 * DecimalFormat rounds HALF_EVEN by default, so 0.125 becomes 0.12.
	 */
	static DecimalFormat df_00 = new DecimalFormat("###0.00");//自动四舍五入
	static DecimalFormat df_0 = new DecimalFormat("###0.0");

	public static double twoDecimal(double n) {
    	return Double.parseDouble(df_00.format(n));    	
    }
	
	public static String numericParser(String value) {
		if(isNumeric(value)){
			return df_0.format(Double.parseDouble(value));
		}else{
			return "0.0";
		}    	
    }
	
	public static boolean isNumeric(String str){ 

		// Only NaN and Infinity text is rejected. Any other string returns true.
		if(str.equals("NaN")||str.contains("Infinity")){
			return false;
		}		
		return true; 
		}


}

/*
 * Hive UDF that returns the first query value made of five dash-separated parts, once the input
 * holds an 8-4-4-4-12 run of letters and digits. The regex match is cut after its first '?' and
 * split on '&' and '='. Null comes back when nothing passes.
 */
package com.jalnovia.fbds.common.hiveudf;

import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.io.Text;

public class IDFAUDF extends UDF {
	/**
	 * The greedy ".*" backtracks to the last such run on the line, so the match ends there and
	 * anything after it is dropped.
	 */
	static String reg = ".*[0-9A-Za-z]{8}+-[0-9A-Za-z]{4}+-[0-9A-Za-z]{4}+-[0-9A-Za-z]{4}+-[0-9A-Za-z]{12}";

	static Pattern p=Pattern.compile(reg);
	public Text evaluate(Text textUrl) {

		if (textUrl == null) {
			
			return null;
		}

		String url = textUrl.toString();
		
		Matcher result=p.matcher(url);
		if(result.find()){
			String uri=result.group();
			// With no '?' in the match, indexOf gives -1 and the +1 makes the query the whole
			// match.
			String query=uri.substring(uri.indexOf("?")+1);
			String[] querySplit=query.split("&");
			if(querySplit.length<=1){
				String[] paraSplit=query.split("=");
				// "a=" splits into 1 part and "a=b=c" into 3, so both are skipped.
				if(paraSplit.length==2){
					String value=paraSplit[1];
					if(value.split("-").length==5){
						return new Text(value);
					}
				}
				
			}else{
				// The first passing pair wins. In
				// "bb=cc&IDFA=0A1B2C3D-0000-1111-2222-333344445555", "cc" splits into 1 part and
				// the IDFA value into 5, so the IDFA value is returned.
				for(String para:querySplit){
						String[] paraSplit=para.split("=");
						if(paraSplit.length==2){
							String value=paraSplit[1];
							if(value.split("-").length==5){
								return new Text(value);
							}
						}
				}
			}
		}
		return null;
	}
	

	
	
	/**
	 * Runs the same matching on a sample URL and prints each passing value. Here the query keeps
	 * its leading '?'.
	 */
	public static void main(String[] args) throws URISyntaxException {

		
		String idfa = "www.sample.example?bb=cc&IDFA=0A1B2C3D-0000-1111-2222-333344445555";
		
		Pattern p=Pattern.compile(reg);
		
		Matcher result=p.matcher(idfa);
		if(result.find()){
			String uri=result.group();
			String query=uri.substring(uri.indexOf("?"));
			
			for(String para:query.split("&")){
				String[] paraSplit=para.split("=");
				if(paraSplit.length==2){
					String value=paraSplit[1];
					if(value.split("-").length==5){
						System.out.println(value);
					}
				}
			}
			
		}
		
		
		

	}

}

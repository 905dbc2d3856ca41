/*
 * Converts between "name-id" text lines and a JSON array of objects keyed XM and SFZH, with the
 * direction chosen by the first argument. "jsonout" turns a directory of such lines into one JSON
 * array file. "jsonin" turns a JSON array back into tab-separated XM, SFZH and MSG columns. Both
 * directions write UTF-8 with "\n" line endings.
 */
package com.jalnovia.fbds.common.test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class GonganJsonFormat {
	public static void main(String[] args) throws IOException {
		// Expects three arguments, in order: the action, the input path and the output path.
		String action = args[0];
		String in = args[1];
		String out = args[2];
		if (action.equals("jsonout")) {
			formatOut(in, out);
		} else if (action.equals("jsonin")) {
			formatIn(in, out);
		} else {
			System.out.println("unknown action");
		}
	}

	// output json
	public static void formatOut(String inFile, String outFile) throws IOException {
		List<String> outList = new ArrayList<String>();
		File f =new File(inFile);
		File[] files=f.listFiles();
		boolean isFirstline = true;
		// Every file in the directory is read, but the lines of .crc files are dropped before use.
		for(File file:files){
			List<String> fileList = FileUtils.readLines(file, Charset.defaultCharset());
			if(file.getName().endsWith(".crc")){
				continue;
			}
			for (String line : fileList) {
				JSONObject jsonObject = new JSONObject();
				try {
					// A line must split on "-" into exactly two parts, name then ID: for "A-B", XM
					// is "A" and SFZH is "B". A line with more dashes, such as "A-B-C", is printed
					// and skipped.
					String[] lineSplit = line.split("-");
					if(lineSplit.length!=2){
						System.out.println(line);
						continue;
					}
					jsonObject.put("SFZH", lineSplit[1]);
					jsonObject.put("XM", lineSplit[0]);
					// The array is built one line at a time: the first object gets a leading "[",
					// and every object gets a trailing comma.
					if (isFirstline) {
						outList.add("["+jsonObject + ",");
						isFirstline = false;
					} else {
						outList.add(jsonObject + ",");
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					System.out.println(line);
				}
			}
		}
		// Swaps the trailing comma of the last entry for the closing bracket, so two objects give
		// the lines "[{..}," and "{..}]".
		String last = outList.get(outList.size() - 1);
		outList.remove(outList.size() - 1);
		outList.add(last.substring(0, last.length() - 1) + "]");
		FileUtils.writeLines(new File(outFile), "UTF-8", outList, "\n");
	}

	// output to tab
	public static void formatIn(String inFile, String outFile) throws IOException {
		List<String> fileList = FileUtils.readLines(new File(inFile), Charset.defaultCharset());
		List<String> outList = new ArrayList<String>();

		// Only the first line of the input is parsed, so the whole array must sit on one line.
		JSONArray jsonArray = JSON.parseArray(fileList.get(0));
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			outList.add(jsonObject.getString("XM") + "\t"
					+ jsonObject.getString("SFZH") + "\t"
					+ jsonObject.getString("MSG"));
		}
		FileUtils.writeLines(new File(outFile), "UTF-8", outList, "\n");

	}
}

package com.jalnovia.fbds.common.hiveudf;

import com.jalnovia.fbds.common.codec.md5.MD5;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.io.Text;

public class PhoneSectionUDF extends UDF {
	public static List<String> sectionList;
	String split = "\u0001";
	
	
	static {
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("phonesection.txt")) {
			if(sectionList==null)sectionList=IOUtils.readLines(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Text evaluate(Text text) {
		if (text == null) {
			return new Text("null" + split + "null");
		}
		String phone = text.toString();
		if (phone.length() == 11 && phone.startsWith("1")) {
			String section = phone.substring(0, 7);
			if (sectionList.contains(section)) {
				return new Text(MD5.getMd5_16(phone) + split + section);
			} else {
				return new Text(phone + split + "null");
			}
		} else {
			return new Text(phone + split + "null");
		}

	}

}

/*
 * Hive UDF that returns MD5.getMD5 of the input text, with an empty Text for a null input.
 */
package com.jalnovia.fbds.common.hiveudf;

import com.jalnovia.fbds.common.codec.md5.MD5;

import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.io.Text;

public class MD5UDF extends UDF {

	public Text evaluate(Text text) {

		if (text == null) {
			return new Text();
		}

		return new Text(MD5.getMD5(text.toString()));
	}

}

/*
 * Hive UDF that returns an 18-character input as its MD5 text, a '-', and the table encoding of
 * characters 6 to 13. A null input or any other length gives null.
 */
package com.jalnovia.fbds.common.hiveudf;

import com.jalnovia.fbds.common.codec.md5.MD5;
import com.jalnovia.fbds.common.codec.table.CodecTableEncoder;

import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.io.Text;

/**
 * 身份证编码方式：身份证MD5加密，拼接出生日期的码表编码
 */
public class IdcardEncodeUDF extends UDF {

	public Text evaluate(Text text) {

		if (text == null) {
			return null;
		}

		String idc = text.toString();

		if (idc.length() != 18) {
			return null;
		}

		return new Text(MD5.getMD5(idc) + '-' + CodecTableEncoder.encode(idc.substring(6, 14)));
	}

}

/*
 * Hive UDF that runs the input text through CodecTableEncoder.encode. A null input yields an empty
 * Text instead of null.
 */
package com.jalnovia.fbds.common.hiveudf;

import com.jalnovia.fbds.common.codec.table.CodecTableEncoder;

import org.apache.hadoop.hive.ql.exec.UDF;
import org.apache.hadoop.io.Text;

public class TableCodecUDF extends UDF {

	public Text evaluate(Text text) {

		if (text == null) {
			return new Text();
		}

		return new Text(CodecTableEncoder.encode(text.toString()));
	}

}

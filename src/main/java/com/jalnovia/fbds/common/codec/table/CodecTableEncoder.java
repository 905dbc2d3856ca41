/*
 * Substitutes each character found in PLAIN with the character at the same index of TABLE; both
 * strings hold 62 characters.
 */
package com.jalnovia.fbds.common.codec.table;

/**
 * 码表编码：数字和字母按固定码表一一替换，其他字符保持不变。
 */
public class CodecTableEncoder {
	static final String PLAIN = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	static final String TABLE = "TaOzEMZS5PY0LsfmDUrlNXqy9IdGvCo82iQWKRHt7bkngxVjeFh1J3Acpwu4B6";

	public static String encode(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			int index = PLAIN.indexOf(c);
			// indexOf gives -1 for anything outside PLAIN, such as '-', which is then copied
			// unchanged.
			sb.append(index < 0 ? c : TABLE.charAt(index));
		}
		return sb.toString();
	}
}

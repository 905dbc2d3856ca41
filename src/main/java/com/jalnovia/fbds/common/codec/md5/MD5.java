/*
 * Hashes text to lower-case MD5 hex, either as all 32 digits or as a 16-digit cut from the middle.
 * A null text throws NullPointerException at getBytes.
 */
package com.jalnovia.fbds.common.codec.md5;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 32 lower-case hex digits of the MD5 of the UTF-8 bytes.
	 */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns the signed byte into 0..255, so byte -1 formats as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 16位MD5：取32位结果的第8到24位
	 */
	public static String getMd5_16(String text) {
		return getMD5(text).substring(8, 24);
	}
}

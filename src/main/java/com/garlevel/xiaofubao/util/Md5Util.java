/*
 * MD5 digests of strings as lowercase hex; the one-argument form uses Globals.charset.
 */
package com.garlevel.xiaofubao.util;

import com.garlevel.xiaofubao.common.Globals;

import java.security.MessageDigest;

public final class Md5Util {
	private Md5Util() {
	}

	public static String encrypt(String s) {
		return encrypt(s, Globals.charset);
	}

	/** 32位小写十六进制MD5 */
	public static String encrypt(String s, String charset) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(charset));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masks the signed byte to 0-255, e.g. byte -1 becomes "ff". The 16 digest bytes
				// give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Both a missing algorithm and an unknown charset surface as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}

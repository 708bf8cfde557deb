/*
 * Decodes Base64 text and reports malformed input as a CEFormatException carrying the platform's
 * message.
 */
package com.garlevel.xiaofubao.util;

import android.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String text) throws CEFormatException {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new CEFormatException(e.getMessage());
		}
	}
}

/*
 * Encrypts data with an RSA public key in PKCS#1 v1.5 blocks and returns the joined blocks as
 * single-line Base64, or null on any error.
 */
package com.garlevel.xiaofubao.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

public final class Rsa {
	private Rsa() {
	}

	/**
	 * 公钥分段加密(RSA/PKCS#1)，返回Base64文本；失败时为null
	 */
	public static String encrypt(byte[] data, RSAPublicKey key) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 v1.5 padding takes 11 bytes, so a 1024-bit key fits 128 - 11 = 117 input
			// bytes per block.
			int block = key.getModulus().bitLength() / 8 - 11;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < data.length; i += block) {
				// Each block encrypts to the modulus length. For example, 300 bytes with a
				// 1024-bit key are cut into blocks of 117, 117 and 66 bytes, giving 384 bytes of
				// output.
				out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}

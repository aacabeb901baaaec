/*
 * Renders the MD5 of bytes, or of a string's default-charset bytes, as 32 lowercase hex digits; it
 * returns an empty string on failure.
 */
package com.tormevex.sdk.util;

import java.security.MessageDigest;

public class Md5Utils {
	public static String md5(String in) {
		return md5(in.getBytes());
	}

	public static String md5(byte[] data) {
		String rst = "";

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] messageDigest = digest.digest(data);
			StringBuilder hexString = new StringBuilder(
					messageDigest.length * 2);

			for (byte b : messageDigest) {
				// A byte such as 0x0a would print as "a", so the padding zero keeps every byte two
				// characters wide.
				if ((b & 0xff) < 16)
					hexString.append("0");

				hexString.append(Integer.toHexString(b & 0xff));
			}

			rst = hexString.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rst;
	}

}

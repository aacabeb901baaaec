/*
 * Holds a private 64-character Base64 alphabet and the public mutable key string that AppUtils
 * passes to DESKeySpec for both directions.
 */
package com.tormevex.sdk.util;

public class Constants {
	private final static char[] BASE64_CHARS = 
		{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
	    'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 
	    'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'};
	
	public static String desKey = "DES_KEY_PLACEHOLDER";
}

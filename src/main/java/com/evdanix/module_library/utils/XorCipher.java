/*
 * XORs the input's default-charset bytes with a repeating key, wrapping the key index back to 0 at
 * the key's end, then builds a String from the resulting bytes.
 */
package com.evdanix.module_library.utils;

public class XorCipher {

	public static String xorCrypt(String input) {

		byte[] bytes = input.getBytes();
		byte[] keyBytes = "YOUR_XOR_KEY".getBytes();
		int len = bytes.length;
		int k = 0;
		int lastByte = 0;
		for (int i = 0; i < len; i++) {
			bytes[k++] = (byte) (bytes[i] ^ keyBytes[lastByte++]);
			if (lastByte == keyBytes.length)
				lastByte = 0;
		}
		return new String(bytes);
	}

}

/*
 * Decodes Base64 text into a UTF-8 string; any exception yields an empty string instead.
 */
package br.com.evladex.sdk.android.selfielib;

import android.util.Base64;

public class Base64Decoder {
	public static String decode(String in) {
		String out = "";
		try {
			byte[] data = Base64.decode(in.getBytes(), Base64.DEFAULT);
			out = new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}
}

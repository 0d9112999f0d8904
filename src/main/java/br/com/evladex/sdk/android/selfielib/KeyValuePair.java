/*
 * Mutable name and value string pair; the static platform string is decoded once at class load.
 */
package br.com.evladex.sdk.android.selfielib;

public class KeyValuePair {

	public static String platform = Base64Decoder.decode("YW5kcm9pZA===");

	public String name, value;
	
	public KeyValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}
}

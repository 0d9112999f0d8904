/*
 * Holds three string constants produced by Base64Decoder when the class is first loaded.
 */
package br.com.evladex.sdk.android.selfielib;

public class StringKeys {
    public static final String keyOne = Base64Decoder.decode("");
    public static final String keyTwo = Base64Decoder.decode("");
    public static final String keyThree = Base64Decoder.decode("");
}

/*
 * Pairs a numeric code with its message text in two mutable public fields.
 */
package br.com.evladex.sdk.android.selfielib;

public class CodeMessage {
    public int code;
    public String message;

    public CodeMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

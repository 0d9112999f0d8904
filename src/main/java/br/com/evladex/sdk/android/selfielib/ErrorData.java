package br.com.evladex.sdk.android.selfielib;

/**
 * An error as the flow's steps report it: the code, the string resource of its message and the
 * capture id that the server gave, if any. The host turns it into an Erro with the text.
 */
public class ErrorData {
    public int code;
    public int messageResId;
    public String captureId;

    public ErrorData(int code, int messageResId, String captureId) {
        this.code = code;
        this.messageResId = messageResId;
        this.captureId = captureId;
    }
}

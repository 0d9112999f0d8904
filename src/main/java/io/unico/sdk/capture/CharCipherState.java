package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class CharCipherState {
    public int index;
    public int key;
    public int length;
    public int offset;

    public static char[] prepare(long mask, char[] source, int bit) {
        return getCode.onSystemClosedCameraTimeoutSession(mask, source, bit);
    }
}

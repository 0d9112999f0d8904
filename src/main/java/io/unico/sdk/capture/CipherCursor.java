package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class CipherCursor {
    public int current;
    public int index;
    public int key;
    public int length;
    public int offset;
    public int position;
    public int shift;

    public static char[] decode(long mask, char[] source, int bit) {
        return getCode.onSystemClosedCameraTimeoutSession(mask, source, bit);
    }

    public static char[] prepare(long mask, char[] source, int bit) {
        return getCode.onSystemClosedCameraTimeoutSession(mask, source, bit);
    }
}

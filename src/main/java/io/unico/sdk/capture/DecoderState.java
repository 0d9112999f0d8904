package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class DecoderState {
    public int count;
    public int counter;
    public char current;
    public int index;
    public int position;
    public char previous;
    public int rotation;
    public int seed;
    public int shift;

    public static char[] prepare(long mask, char[] source, int bit) {
        return getCode.onSystemClosedCameraTimeoutSession(mask, source, bit);
    }
}

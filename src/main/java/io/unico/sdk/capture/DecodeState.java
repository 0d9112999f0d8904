package io.unico.sdk.capture;

/**
 * State that the string decoders hand to the reflective decoder helpers.
 */
public class DecodeState {
    public int count;
    public int counter;
    public char current;
    public char currentChar;
    public int cursor;
    public int end;
    public int index;
    public int key;
    public char lastValue;
    public int left;
    public int length;
    public int limit;
    public int nextChar;
    public int offset;
    public int pos;
    public int position;
    public char previous;
    public int right;
    public int rotation;
    public int shift;
    public int size;

    public static char[] decode(long mask, char[] source, int bit) {
        return getCode.onSystemClosedCameraTimeoutSession(mask, source, bit);
    }

    public static void expandKeys(int[] keys) {
        CipherState.reverse(keys);
    }

    public static char[] prepareChars(long mask, char[] source, int bit) {
        return getCode.onSystemClosedCameraTimeoutSession(mask, source, bit);
    }

    public static int round(int half) {
        return CipherState.transform(half);
    }

    public static char[] transform(long mask, char[] source, int bit) {
        return getCode.onSystemClosedCameraTimeoutSession(mask, source, bit);
    }

    public static char[] unpack(long mask, char[] source, int bit) {
        return getCode.onSystemClosedCameraTimeoutSession(mask, source, bit);
    }
}

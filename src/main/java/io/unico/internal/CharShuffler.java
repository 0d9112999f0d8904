package io.unico.internal;

public class CharShuffler {
    public int countA;
    public int countB;

    // Moves up to four characters whose mask bit equals the given bit to the front; the rest follow from index 4.
    public static char[] reorderChars(long mask, char[] source, int bit) {
        int length = source.length;
        char[] result = new char[length];
        int tail = 4;
        int head = 0;
        for (int index = 0; index < source.length; index++) {
            if ((mask >>> index & 1L) == bit && head < 4) {
                result[head] = source[index];
            } else {
                if (tail < length) {
                    result[tail] = source[index];
                    tail++;
                    continue;
                }
                result[head] = source[index];
            }
            head++;
        }
        return result;
    }
}

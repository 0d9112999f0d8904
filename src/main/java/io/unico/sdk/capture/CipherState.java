/*
 * Mutable public fields hold cipher working state, while the static helpers do one of three
 * things: reverse an int array in place, run one int through the four lookup tables, or pass their
 * arguments straight on to getCode.onSystemClosedCameraTimeoutSession. Every key helper calls
 * reverse and every half helper calls transform, so the helpers in each group give identical
 * results.
 */
package io.unico.sdk.capture;

public class CipherState {

    public int valueA;
    public int valueB;
    public int valueC;
    public int column;
    public int counter;
    public char current;
    public char currentChar;
    public char first;
    public char firstChar;
    public int firstRow;
    public int index;
    public int key;
    public char keyChar;
    public int left;
    public int offset;
    public int position;
    public char previous;
    public int right;
    public char second;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
    public int seed;
    public int shift;
    public int start;
    public char state;
    public char value;
    /**
     * Swaps a[i] with its mirror a[length - 1 - i] for the first half only. For [1, 2, 3] it swaps
     * 1 and 3 and leaves the middle alone, giving [3, 2, 1], and an empty or one-element array is
     * left unchanged.
     */
    public static void reverse(int[] a) {
        for (int i = 0; i < a.length / 2; i++) {
            int temp = a[i];
            a[i] = a[a.length - i - 1];
            a[a.length - i - 1] = temp;
        }
    }
    // Round function: mixes one lookup per input byte from the four tables
    public static int transform(int i){
        int[][] value = CipherTables.instance.sBoxes;
        // Java applies + before ^, so this is ((t0[b3] + t1[b2]) ^ t2[b1]) + t3[b0], where b3 is
        // the top byte. For 0x01020304 the indexes are 1, 2, 3 and 4, and int addition wraps on
        // overflow.
        return (value[0][(i >>> 24) & 0xFF] + value[1][(i >>> 16) & 0xFF] ^
                value[2][(i >>> 8) & 0xFF]) + value[3][i & 0xFF];
    }

    public static void cycleKey(int[] keys) {
        reverse(keys);
    }

    public static void expandKey(int[] keys) {
        reverse(keys);
    }

    public static void expandKeys(int[] keys) {
        reverse(keys);
    }

    public static int mix(int half) {
        return transform(half);
    }

    public static int mixHalf(int half) {
        return transform(half);
    }

    public static void permuteKeys(int[] keys) {
        reverse(keys);
    }

    public static char[] prepare(long mask, char[] source, int bit) {
        return getCode.onSystemClosedCameraTimeoutSession(mask, source, bit);
    }

    public static void reverseKeys(int[] keys) {
        reverse(keys);
    }

    public static void rotateKey(int[] keys) {
        reverse(keys);
    }

    public static int roundFunction(int half) {
        return transform(half);
    }

    public static int roundValue(int half) {
        return transform(half);
    }

    public static void swapKeyOrder(int[] keys) {
        reverse(keys);
    }

    public static void transformKey(int[] keys) {
        reverse(keys);
    }

    public static char[] unpack(long mask, char[] source, int bit) {
        return getCode.onSystemClosedCameraTimeoutSession(mask, source, bit);
    }
}

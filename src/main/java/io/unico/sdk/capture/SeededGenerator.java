/*
 * Builds a four-word long state from two ints, then advance rewrites one state word per call,
 * using a caller-supplied four-word carry array.
 */
package io.unico.sdk.capture;

public class SeededGenerator {

    private static long nextSeed(long previous, int index) {
        return scramble(previous, 1812433253L, 30, index);
    }

    // Packs high and low into the first word and derives the other three from it.
    public static long[] createState(int high, int low) {
        long[] state = new long[4];
        // The masking stops sign extension: with high 0 and low -1, the first word becomes
        // 4294967295, not -1.
        state[0] = ((high & 4294967295L) << 32) | (low & 4294967295L);
        for (int index = 1; index < 4; index++) {
            // Each word is derived from the one before it, so all three later words depend on both
            // inputs, and long overflow wraps silently.
            state[index] = nextSeed(state[index - 1], index);
        }
        return state;
    }

    // Multiply-with-carry step modulo 2^31 - 1.
    public static void advance(long[] state, long[] carry, int index) {
        long next = (state[index % 4] * 2147483085) + carry[(index + 2) % 4];
        int target = (index + 3) % 4;
        // This reads state[target] before the next line overwrites it; index 1 reads state[1] and
        // carry[3], then writes word 0.
        carry[target] = ((state[target] * 2147483085) + carry[(index + 2) % 4]) / 2147483647L;
        state[target] = next % 2147483647L;
    }

    private static long scramble(long value, long multiplier, int shift, int increment) {
        return multiplier * (value ^ (value >> shift)) + increment;
    }
}

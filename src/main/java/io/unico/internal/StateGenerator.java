/*
 * Builds and advances a four-slot long state. createState joins two 32-bit seeds into one 64-bit
 * value and derives each later slot as 1812433253 * (prev ^ prev >> 30) + index. step rewrites
 * slot (i + 3) % 4 of both arrays from result[i % 4] and the carry in result2[(i + 2) % 4], modulo
 * 2147483647.
 */
package io.unico.internal;

public class StateGenerator {
    public static void step(long[] result, long[] result2, int i) {
        long scaled = result[i % 4] * 2147483085L;
        long carry = result2[(i + 2) % 4];
        long next = (scaled + carry) % 2147483647L;
        int target = (i + 3) % 4;
        result2[target] = (result[target] * 2147483085L + carry) / 2147483647L;
        result[target] = next;
    }

    private static long mix(long value, long multiplier, int shift, int addend) {
        return multiplier * (value ^ value >> shift) + addend;
    }

    private static long nextState(long previous, int index) {
        return mix(previous, 1812433253L, 30, index);
    }

    public static long[] createState(int seed, int secondSeed) {
        long firstSeed = (((long) seed & 0xFFFFFFFFL) << 32) + ((long) secondSeed & 0xFFFFFFFFL);
        long[] arr = new long[4];
        arr[0] = firstSeed;
        for (int index = 1; index < 4; index++) {
            arr[index] = nextState(arr[index - 1], index);
        }
        return arr;
    }
}

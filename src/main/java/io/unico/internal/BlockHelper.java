package io.unico.internal;

/**
 * Three int values with helpers for round keys and the round function.
 */
public class BlockHelper {

    /**
     * First value.
     */
    public int first;

    /**
     * Second value.
     */
    public int second;

    /**
     * Third value.
     */
    public int third;

    /**
     * reverse array.
     *
     * @param roundKeys keys to be reversed
     */
    public static void reverse(final int[] roundKeys) {
        for (int i = 0; i < roundKeys.length / 2; i++) {
            final int temp = roundKeys[i];
            roundKeys[i] = roundKeys[roundKeys.length - i - 1];
            roundKeys[roundKeys.length - i - 1] = temp;
        }
    }

    /**
     * Mixes the four bytes of x through the four substitution tables.
     *
     * @param x parameter
     * @return the mixed value
     */
    public static int transform(final int x) {
        return (io.unico.sdk.capture.CipherTables.instance.sBoxes[0][(x >>> 24) & 0xff] +
                io.unico.sdk.capture.CipherTables.instance.sBoxes[1][(x >>> 16) & 0xff] ^ io.unico.sdk.capture.CipherTables.instance.sBoxes[2][(x >>> 8) & 0xff])
                + io.unico.sdk.capture.CipherTables.instance.sBoxes[3][x & 0xff];
    }
}

/*
 * Reorders a char array so that up to four chars whose mask bit equals bitFlag come first.
 */
package io.unico.sdk.capture;

public class getCode {
    public int onUserClosedCameraManually;
    public int AcessoBioListener;

    /**
     * Bit i is read with >>> i, which uses i mod 64. Example: "abcdef", mask 0b101, flag 1 gives
     * a,c at the front and b,d in slots 4-5; then e,f overflow to the front, so the result is
     * "acefbd".
     */
    public static char[] onSystemClosedCameraTimeoutSession(long bitmask, char[] input, int bitFlag) {
        int length = input.length;
        char[] output = new char[length];
        int readIndex = 0;
        int writeIndex = 4;

        for (int i = 0; i < input.length; i++) {
            long bitValue = (bitmask >>> i) & 1L;

            if (bitValue == bitFlag && readIndex < 4) {
                output[readIndex] = input[i];
                readIndex++;
            } else if (writeIndex < length) {
                output[writeIndex] = input[i];
                writeIndex++;
            } else {
                output[readIndex] = input[i];
                readIndex++;
            }
        }

        return output;
    }
}

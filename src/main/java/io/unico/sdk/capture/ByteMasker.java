package io.unico.sdk.capture;

public class ByteMasker {
    // XORs with key every byte whose index bit is set in positions.
    public static void mask(byte[] bytes, byte key, long positions) {
        for (int i = 0; i < bytes.length; i++) {
            // The shift count wraps at 64, so byte 64 reuses bit 0.
            if (((1L << i) & positions) != 0) {
                bytes[i] = (byte) (key ^ bytes[i]);
            }
        }
    }
}

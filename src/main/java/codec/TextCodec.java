package codec;

import codec2.ByteTextCodec;

public class TextCodec {

    public static byte[] decode(String s) {
        return newCoder().decode(s);
    }

    public static String encode(byte[] arr) {
        return newCoder().encodeToString(arr);
    }

    /**
     * Each call builds a fresh coder, so no coder is shared between calls.
     */
    public static ByteTextCodec newCoder() {
        return new ByteTextCodec();
    }
}

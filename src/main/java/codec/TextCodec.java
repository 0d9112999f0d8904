/*
 * Static Base64 decode and encode helpers over Commons Codec, with a new Base64 instance per call.
 */
package codec;

import org.apache.commons.codec.binary.Base64;

public class TextCodec {

    public static byte[] decode(String s) {
        return newCoder().decode(s);
    }

    public static String encode(byte[] arr) {
        return newCoder().encodeToString(arr);
    }

    public static Base64 newCoder() {
        return new Base64();
    }
}

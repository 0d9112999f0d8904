package codec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;

/**
 * Converts between bytes and their text form, optionally through a charset.
 */
public class TextEncoder {

    /**
     * Decodes text into bytes using a new instance.
     *
     * @param text encoded text
     * @return decoded bytes
     */
    public static byte[] decodeText(String text) {
        return newInstance().decode(text);
    }

    /**
     * Encodes bytes into text using a new instance.
     *
     * @param source bytes to encode
     * @return encoded text
     */
    public static String encodeText(byte[] source) {
        return newInstance().encode(source);
    }

    /**
     * The static helpers use a fresh instance per call, each with its own coder.
     */
    public static TextEncoder newInstance() {
        return new TextEncoder();
    }

    /**
     * Each instance builds one coder with these arguments and reuses it for every call on that
     * instance.
     */
    public Base64 coder = new Base64(-1, null, true);

    /**
     * Decodes encoded text into bytes.
     *
     * @param dec encoded text
     * @return decoded bytes
     */
    public byte[] decode(String dec) {
        return coder.decode(dec);
    }

    /**
     * Decoded bytes become a String through the named charset via StringUtils.
     */
    public String decodeToCharset(String dec, String charSet) {
        return StringUtils.newString(decode(dec), charSet);
    }

    /**
     * Shorthand for decodeToCharset with UTF-8.
     */
    public String decodeToUtf8(String dec) {
        return decodeToCharset(dec, "UTF-8");
    }

    /**
     * Encodes a string, converted to bytes with the given charset, into text.
     *
     * @param dec plain string
     * @param charSet charset used to get the bytes of {@code dec}
     * @return encoded text
     */
    public String encodeFromCharset(String dec, String charSet) {
        // The string is turned into bytes with charSet before it is encoded.
        return encode(StringUtils.getBytesUnchecked(dec, charSet));
    }

    public String encode(byte[] enc) {
        return coder.encodeToString(enc);
    }

    /**
     * Shorthand for encodeFromCharset with UTF-8.
     */
    public String encodeFromUtf8(String dec) {
        return encodeFromCharset(dec, "UTF-8");
    }
}

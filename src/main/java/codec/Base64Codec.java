package codec;

/**
 * Base64 text that is decoded on demand.
 */
public class Base64Codec {

    private final String text;

    public Base64Codec(String text) {
        this.text = text;
    }

    public byte[] toBytes() {
        return TextCodec.decode(text);
    }
}

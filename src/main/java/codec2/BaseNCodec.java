package codec2;

import java.util.Arrays;

import org.apache.commons.codec.binary.StringUtils;

public abstract class BaseNCodec
{

    /**
     * Defines the default buffer size - currently {@value}
     * - must be large enough for at least one encoded block+separator
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * Returned by {@link #readResults} once all buffered data has been read and the end was reached.
     */
    static final int EOF = -1;

    /**
     * Byte used to pad output.
     */
    protected static final byte PAD_DEFAULT = (byte) '='; // Allow static access to default

    /**
     * Byte used to pad output.
     */
    public final byte pad = PAD_DEFAULT;

    /**
     * Number of bytes in each full block of unencoded data.
     */
    public final int unencodedBlockSize;

    /**
     * Number of bytes in each full block of encoded data.
     */
    public final int encodedBlockSize;

    /**
     * Chunksize for encoding. Not used when decoding.
     * A value of zero or less implies no chunking of the encoded data.
     * Rounded down to nearest multiple of encodedBlockSize.
     */
    public final int lineLength;

    /**
     * Size of chunk separator. Not used unless {@link #lineLength} > 0.
     */
    public final int chunkSeparatorLength;

    /**
     * Holds the state of a single encoding or decoding run.
     */
    public static class Context2
    {

        /**
         * Place holder for the bytes we're dealing with for our based logic.
         * Bitwise operations store and extract the encoding or decoding from this variable.
         */
        public int ibitWorkArea;

        /**
         * Place holder for the bytes we're dealing with for our based logic.
         * Bitwise operations store and extract the encoding or decoding from this variable.
         */
        public long lbitWorkArea;

        /**
         * Buffer for streaming.
         */
        public byte[] buffer;

        /**
         * Position where next character should be written in the buffer.
         */
        public int pos;

        /**
         * Position where next character should be read from the buffer.
         */
        public int readPos;

        /**
         * Boolean flag to indicate the EOF has been reached.
         */
        public boolean eof;

        /**
         * Number of characters written to the current line.
         */
        public int currentLinePos;

        /**
         * Position within the current block.
         */
        public int modulus;

        /**
         * Returns a String useful for debugging (especially within a debugger.)
         *
         * @return a String useful for debugging.
         */
        @SuppressWarnings("boxing") // OK to ignore boxing here
        @Override
        public String toString()
        {
            return String.format("%s[buffer=%s, currentLinePos=%s, eof=%s, ibitWorkArea=%s, lbitWorkArea=%s, " +
                               "modulus=%s, pos=%s, readPos=%s]", this.getClass().getSimpleName(),
                    Arrays.toString(buffer), currentLinePos, eof, ibitWorkArea, lbitWorkArea, modulus,
                    pos, readPos);
        }
    }

    /**
     * Constructs a new codec.
     *
     * @param unencodedBlockSize the size of an unencoded block
     * @param encodedBlockSize the size of an encoded block
     * @param lineLength if &gt; 0, use chunking with a length {@code lineLength}
     * @param chunkSeparatorLength the chunk separator length, if relevant
     */
    @SuppressWarnings("SameParameterValue")
    public BaseNCodec(final int unencodedBlockSize, final int encodedBlockSize,
                      final int lineLength, final int chunkSeparatorLength)
    {
        this.unencodedBlockSize = unencodedBlockSize;
        this.encodedBlockSize = encodedBlockSize;
        final boolean useChunking = lineLength > 0 && chunkSeparatorLength > 0;
        this.lineLength = useChunking ? lineLength / encodedBlockSize * encodedBlockSize : 0;
        this.chunkSeparatorLength = chunkSeparatorLength;
    }

    /**
     * Returns the amount of buffered data available for reading.
     *
     * @param context the context to be used
     * @return The amount of buffered data available for reading.
     */
    public int available(final Context2 context)
    {
        return context.buffer != null ? context.pos - context.readPos : 0;
    }

    /**
     * Tests whether a given byte array contains at least one pad byte or one character of the alphabet.
     *
     * @param arrayOctet byte array to test
     * @return {@code true} if any byte is the pad or a valid character in the alphabet;
     *         {@code false} otherwise or if the array is {@code null}
     */
    public boolean containsEncodedData(final byte[] arrayOctet)
    {
        if (arrayOctet == null) {
            return false;
        }
        for (final byte element : arrayOctet) {
            if (PAD_DEFAULT == element || isInAlphabet(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes a byte[] containing characters in the alphabet as defined by the constructor.
     *
     * @param base the base-N encoded data to decode.
     * @return a byte[] containing binary data.
     */
    public byte[] decode(final byte[] base)
    {
        if (base == null || base.length == 0) {
            return base;
        }
        final Context2 context = new Context2();
        decodeBlock(base, 0, base.length, context);
        decodeBlock(base, 0, EOF, context); // Notify the context that this is the end of the buffer.
        final byte[] result = new byte[context.pos];
        readResults(result, 0, result.length, context);
        return result;
    }

    /**
     * Decodes a String containing characters in the alphabet as defined by the constructor.
     * Not all characters may be used but they are ignored if present.
     *
     * @param basen the base-N encoded string to decode.
     * @return a byte[] containing binary data.
     */
    public byte[] decode(final String basen)
    {
        return decode(StringUtils.getBytesUtf8(basen));
    }

    /**
     * Decodes blocks of the chosen encoding.
     *
     * @param in input buffer.
     * @param inPos the position to start reading from in the input buffer
     * @param inAvail the amount of buffered input available for reading
     * @param context the context to be used.
     */
    public abstract void decodeBlock(final byte[] in, int inPos, int inAvail, final Context2 context);


    /**
     * Encodes a byte[] containing binary data, into a byte[] containing characters in the alphabet.
     *
     * @param binaryData a byte array containing binary data
     * @return a byte array containing only the base N alphabetic character data
     */
    public byte[] encode(final byte[] binaryData)
    {
        if (binaryData == null || binaryData.length == 0) {
            return binaryData;
        }

        final Context2 context = new Context2();
        encodeBlock(binaryData, 0, binaryData.length, context);
        encodeBlock(binaryData, 0, EOF, context); // Notify the context that this is the end of the buffer.

        //noinspection UnnecessaryLocalVariable
        final byte[] result = new byte[context.pos - context.readPos];
        readResults(result, 0, result.length, context);
        return result;
    }

    /**
     * Encodes a byte[] containing binary data into a String containing characters in the alphabet.
     *
     * @param binaryData a byte array containing binary data
     * @return A String containing only alphabet character data.
     */
    public String encodeToString(final byte[] binaryData)
    {
        return StringUtils.newStringUtf8(encode(binaryData));
    }

    /**
     * Encodes buffered data in the context.
     *
     * @param in input buffer.
     * @param inPos the position to start reading from in the input buffer
     * @param inAvail the amount of buffered input available for reading
     * @param context the context to be used.
     */
    public abstract void encodeBlock(final byte[] in, int inPos, int inAvail, final Context2 context);

    /**
     * Returns whether the byte is a character of the alphabet.
     *
     * @param octet the value to test
     * @return {@code true} if the value is in the alphabet
     */
    public abstract boolean isInAlphabet(final byte octet);

    /**
     * Default buffer size. Can be overridden to provide an optimized value.
     *
     * @return the buffer size
     */
    public int getDefaultBufferSize()
    {
        return DEFAULT_BUFFER_SIZE;
    }

    /**
     * Ensure that the buffer has room for {@code size} bytes.
     *
     * @param size minimum spare space required
     * @param context the context to be used.
     * @return the buffer.
     */
    public byte[] ensureCapacity(final int size, final Context2 context)
    {
        if (context.buffer != null && context.buffer.length >= context.pos + size) {
            return context.buffer;
        }
        return resizeBuffer(context);
    }

    /**
     * Creates the buffer if there is none, otherwise doubles its size.
     */
    public final byte[] resizeBuffer(final Context2 context)
    {
        if (context.buffer == null) {
            context.buffer = new byte[getDefaultBufferSize()];
            context.pos = 0;
            context.readPos = 0;
        } else {
            final byte[] b = new byte[context.buffer.length * 2];
            System.arraycopy(context.buffer, 0, b, 0, context.buffer.length);
            context.buffer = b;
        }
        return context.buffer;
    }

    /**
     * Extracts buffered data into the provided byte[] array, starting at position bPos, up to a maximum of bAvail bytes.
     * Returns how many bytes were actually extracted.
     *
     * @param b byte[] array to extract the buffered data into.
     * @param bPos position in byte[] array to start extraction at.
     * @param bAvail amount of bytes we're allowed to extract. We may extract fewer (if fewer are available).
     * @param context the context to be used.
     * @return The number of bytes successfully extracted into the provided byte[] array.
     */
    public int readResults(final byte[] b, final int bPos, final int bAvail, final Context2 context)
    {
        if (context.buffer != null) {
            final int len = Math.min(available(context), bAvail);
            System.arraycopy(context.buffer, context.readPos, b, bPos, len);
            context.readPos += len;
            if (context.readPos >= context.pos) {
                context.buffer = null; // all buffered data has been read
            }
            return len;
        }
        return context.eof ? EOF : 0;
    }

}

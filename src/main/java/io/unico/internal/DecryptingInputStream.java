/*
 * Decrypts a stream of 8-byte ciphertext blocks on the fly and serves plaintext through the usual
 * InputStream reads. fill loads the next block once the current one is used up, decrypts it in
 * decryptBlock with Feistel-style rounds over four round keys derived in the constructor, and
 * peeks one byte ahead to learn whether that block is the last. In mode 3 blocks are chained: each
 * decrypted block is XOR-ed with the previous ciphertext block, or with the IV for the first.
 * Every read path goes through fill, so bytes are consumed strictly in order.
 */
package io.unico.internal;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream extends FilterInputStream {

    /**
     * (√5 − 1) · 2^15 ≈ 40503.6 narrows to int 40503 and then to short, wrapping to 40503 − 65536
     * = −25033; it scales the per-round sum in decryptBlock and offsets key3.
     */
    private static final short delta = (short) ((Math.sqrt(5) - 1) * Math.pow(2, 15));
    /**
     * Of every maxCount blocks only the first threshold are decrypted; when the two are equal
     * every block is decrypted.
     */
    private final int threshold;
    private final int maxCount;

    private int key0;
    private int key3;
    private int key1;
    private int key2;

    /**
     * Integer.MAX_VALUE means nothing has been peeked yet; a negative value means the underlying
     * stream has ended.
     */
    private int peekedByte = Integer.MAX_VALUE;

    private int blockCount = 1;

    private byte[] buffer = new byte[8];
    private byte[] chain = new byte[8];
    /**
     * Keeps the ciphertext of the block being decrypted, since decryptBlock overwrites buffer
     * before chain can be updated.
     */
    private byte[] savedChain = new byte[8];

    /**
     * Starting both at 8 makes the first fill treat the buffer as used up and load a block.
     */
    private int bufferPos = 8;
    private int bufferLimit = 8;
    private int rounds;
    private int mode;

    public DecryptingInputStream(InputStream in, int[] key, int skip, byte[] iv, int rounds, int mode) {
        // Passing 100 for both threshold and maxCount means every block is decrypted.
        this(in, key, skip, iv, rounds, mode, 100, 100);
    }

    private void setKeys(long keyBytes, int skip) {
        if (skip == 0) {
            setKeysFromLong(keyBytes);
        } else {
            key0 = (int) keyBytes;
            // With a non-zero skip the keys mix the low word with skip, and key3 takes the high
            // word.
            key2 = (int) (keyBytes * skip);
            key1 = (int) keyBytes ^ skip;
            key3 = (int) (keyBytes >> 32);
        }
    }

    private void xorChain() {
        for (int i = 0; i < 8; i++) {
            buffer[i] ^= chain[i];
        }
    }

    /**
     * Cycles blockCount through 1..maxCount; with maxCount 4 the sequence is 1, 2, 3, 4, 1.
     */
    private void advanceCounter() {
        if (blockCount < maxCount) {
            blockCount++;
        } else {
            blockCount = 1;
        }
    }

    private void setKeysFromLong(long longKey) {
        key0 = (int) longKey;
        // delta is widened to long before multiplying by longKey >> 3, and the product's upper 32
        // bits become key2.
        key2 = (int) (delta * (longKey >> 3) >> 32);
        key1 = (int) (longKey >> 32);
        key3 = (int) (longKey >> 3) + delta;
    }

    @Override
    public int available() throws IOException {
        // Counts only the decrypted bytes left in the current block, not the rest of the stream.
        this.fill();
        return this.bufferLimit - this.bufferPos;
    }

    @Override
    public int read() throws IOException {
        this.fill();
        return this.bufferPos >= this.bufferLimit
                ? -1
                : this.buffer[this.bufferPos++] & 0xff;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skipping goes through read because every block must still be decrypted in order for the
        // chain and block counter to stay in step.
        long i = 0;
        while (i < n && this.read() != -1) i++;
        return i;
    }

    private DecryptingInputStream(InputStream in, int[] key, int skip, byte[] iv, int rounds, int mode, int threshold, int maxCount) {
        super(new BufferedInputStream(in, 4096));
        // Rounds are clamped to 5..16; for example 3 becomes 5 and 32 becomes 16.
        this.rounds = Math.min(Math.max(rounds, 5), 16);
        this.mode = mode;
        // Only mode 3 reads iv, which then needs at least 8 bytes.
        if (mode == 3) {
            System.arraycopy(iv, 0, this.chain, 0, 8);
        }
        // key[0] fills bits 63..32 and key[1] bits 31..0, so key needs two entries; masking with
        // 0xffffffffL stops key[1]'s sign from spreading into the upper half.
        long keyBytes = (key[0] & 0xffffffffL) << 32 | key[1] & 0xffffffffL;
        this.setKeys(keyBytes, skip);
        this.threshold = threshold;
        this.maxCount = maxCount;
    }

    @Override
    public int read(byte[] output, int offset, int len) throws IOException {
        int j = offset + len;
        for (int i = offset; i < j; i++) {
            this.fill();
            if (this.bufferPos >= this.bufferLimit) {
                // Returns -1 if nothing was copied, otherwise the count copied; for example 3 when
                // len is 10 and the data ran out after 3 bytes.
                return i == offset ? -1 : len - (j - i);
            }
            output[i] = this.buffer[this.bufferPos++];
        }
        return len;
    }

    private int fill() throws IOException {
        if (this.peekedByte == Integer.MAX_VALUE) {
            this.peekedByte = in.read();
        }

        // A new block is loaded only after every byte of the current one has been handed out.
        if (this.bufferPos == this.buffer.length) {
            this.buffer[0] = (byte) this.peekedByte;
            if (this.peekedByte >= 0) {
                int pos = 1;
                do {
                    int i = in.read(buffer, pos, this.buffer.length - pos);
                    if (i <= 0) {
                        break;
                    }
                    pos += i;
                } while (pos < this.buffer.length);
                // A ciphertext whose length is not a multiple of 8 ends in a short block and fails
                // here.
                if (pos < this.buffer.length) {
                    throw new IllegalStateException("unexpected block size");
                }
            } else {
                throw new IllegalStateException("unexpected block size");
            }

            if (this.threshold == this.maxCount) {
                this.decryptBlock();
            } else {
                if (this.blockCount <= this.threshold) {
                    this.decryptBlock();
                }
                this.advanceCounter();
            }

            // Peeking the next byte tells whether the block just decrypted is the last; a final
            // block ending in 3 then exposes only its first 5 bytes.
            this.peekedByte = in.read();
            this.bufferPos = 0;
            // The last block carries the padding length in its final byte.
            this.bufferLimit = this.peekedByte < 0
                    ? this.buffer.length - (this.buffer[this.buffer.length - 1] & 0xFF)
                    : this.buffer.length;
        }

        return this.bufferLimit;
    }

    private void decryptBlock() {
        if (mode == 3) {
            System.arraycopy(buffer, 0, savedChain, 0, buffer.length);
        }
        // The block is read as two big-endian 32-bit halves, y from bytes 0 to 3 and z from bytes
        // 4 to 7.
        int y = buffer[0] << 24 & 0xff000000
                | buffer[1] << 16 & 0xff0000
                | buffer[2] << 8 & 0xff00
                | buffer[3] & 0xff;
        int z = buffer[4] << 24 & 0xff000000
                | buffer[5] << 16 & 0xff0000
                | buffer[6] << 8 & 0xff00
                | buffer[7] & 0xff;

        // Each round updates z before y using the sum delta * (rounds - i), which counts down;
        // with 5 rounds the sums run from 5·delta to 1·delta.
        for (int i = 0; i < rounds; i++) {
            z -= (delta * (rounds - i) + y) ^ ((y << 4) + key1) ^ (y >>> 5) + key3;
            y -= ((z << 4) + key0) ^ (delta * (rounds - i) + z) ^ ((z >>> 5) + key2);
        }
        buffer[0] = (byte) (y >> 24);
        buffer[1] = (byte) (y >> 16);
        buffer[2] = (byte) (y >> 8);
        buffer[3] = (byte) y;
        buffer[4] = (byte) (z >> 24);
        buffer[5] = (byte) (z >> 16);
        buffer[6] = (byte) (z >> 8);
        buffer[7] = (byte) z;

        // Cipher-block chaining: the plaintext is the decrypted block XOR the previous ciphertext
        // (or the IV), and this block's ciphertext becomes the next chain value.
        if (mode == 3) {
            xorChain();
            System.arraycopy(savedChain, 0, chain, 0, savedChain.length);
        }
    }

    @Override
    public boolean markSupported() {
        // Mark and reset are refused because the chain, block counter and peeked byte cannot be
        // rewound.
        return false;
    }
}

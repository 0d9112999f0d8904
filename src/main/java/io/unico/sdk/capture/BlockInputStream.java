/*
 * Decrypts a source stream in 8-byte blocks with a round cipher over two 32-bit words and four key
 * words built from two pin ints. Every read, skip and available call goes through fill(), which
 * loads one block from a 4096-byte buffered source and decrypts it. When threshold differs from
 * maxCycle, it decrypts only the first threshold blocks of each cycle. One byte of lookahead lets
 * the final block be trimmed by the count held in its last byte. Mode 3 chains each block with the
 * previous ciphertext, starting from the given iv.
 */
package io.unico.sdk.capture;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BlockInputStream extends FilterInputStream {
    // Round constant derived from the golden ratio.
    private static final short DELTA = (short) Math.floor(Math.pow(2.0d, 15.0d) * (Math.sqrt(5.0d) - 1.0d));
    private int key2;
    private int key0;
    private int key1;
    private int key3;
    /**
     * Sentinel for no lookahead read yet; afterwards it holds the byte after the current block, or
     * -1 at end of stream.
     */
    private int nextByte = Integer.MAX_VALUE;
    /**
     * Position of the current block in its cycle, counting from 1 to maxCycle.
     */
    private int cycle = 1;
    private byte[] block = new byte[8];
    private byte[] iv = new byte[8];
    private byte[] previousBlock = new byte[8];
    /**
     * Starting pos and count at 8 marks the block as used up, so the first fill loads a block.
     */
    private int pos = 8;
    private int count = 8;
    private int rounds;
    private int mode;
    private final int threshold;
    private final int maxCycle;

    /**
     * Passes equal threshold and maxCycle, so every block is decrypted.
     */
    public BlockInputStream(InputStream stream, int[] pin, int prefix, byte[] iv, int rounds, int mode) {
        this(stream, pin, prefix, iv, rounds, mode, 100, 100);
    }

    /**
     * Low and high halves of the key go to key0 and key2, while key1 and key3 mix the key shifted
     * right by 3 with DELTA.
     */
    private void setKey(long key) {
        this.key0 = (int) key;
        this.key1 = (int) ((DELTA * (key >> 3)) >> 32);
        this.key2 = (int) (key >> 32);
        this.key3 = (int) ((key >> 3) + DELTA);
    }

    /**
     * Wraps after maxCycle, so with maxCycle 4 the cycle runs 1, 2, 3, 4, 1.
     */
    private void advanceCycle() {
        int i = this.cycle;
        if (i < this.maxCycle) {
            this.cycle = i + 1;
        } else {
            this.cycle = 1;
        }
    }

    private void setKey(long key, int prefix) {
        // A zero prefix uses the other key schedule; otherwise the low half is combined with
        // prefix by multiply and XOR.
        if (prefix == 0) {
            setKey(key);
            return;
        }
        int i = (int) key;
        this.key0 = i;
        this.key1 = i * prefix;
        this.key2 = prefix ^ i;
        this.key3 = (int) (key >> 32);
    }

    private BlockInputStream(InputStream in, int[] pin, int prefix, byte[] seed, int rounds, int mode, int threshold, int maxCycle) {
        super(new BufferedInputStream(in, 4096));
        // Clamps rounds to 5..16, so 3 becomes 5 and 20 becomes 16.
        this.rounds = Math.min(Math.max(rounds, 5), 16);
        this.mode = mode;
        if (mode == 3) {
            // Mode 3 needs seed to hold at least 8 bytes; other modes ignore seed.
            System.arraycopy(seed, 0, this.iv, 0, 8);
        }
        // The masks stop sign extension, so pin {1, -1} gives high word 1 and a low word of all
        // one bits, not a negative long.
        setKey(((pin[0] & 4294967295L) << 32) | (4294967295L & pin[1]), prefix);
        this.threshold = threshold;
        this.maxCycle = maxCycle;
    }

    private int fill() throws IOException {
        // Reads the lookahead byte only once, on the first call.
        if (this.nextByte == Integer.MAX_VALUE) {
            this.nextByte = this.in.read();
        }
        // A block loads only when pos reaches 8; in a trimmed last block pos stops at count, so
        // nothing more loads and reads return -1.
        if (this.pos == 8) {
            this.block[0] = (byte) this.nextByte;
            if (this.nextByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            // The lookahead byte is the block's first byte, so only 7 more are read; a missing
            // first byte or a short block throws IllegalStateException.
            int bytesRead = 1;
            while (true) {
                int read = this.in.read(this.block, bytesRead, 8 - bytesRead);
                if (read <= 0) {
                    break;
                }
                bytesRead += read;
                if (bytesRead >= 8) {
                    break;
                }
            }
            if (bytesRead < 8) {
                throw new IllegalStateException("unexpected block size");
            }
            // With threshold 2 and maxCycle 4, blocks 1, 2, 5 and 6 are decrypted and blocks 3, 4,
            // 7 and 8 pass through unchanged.
            if (this.threshold == this.maxCycle) {
                decryptBlock();
            } else {
                if (this.cycle <= this.threshold) {
                    decryptBlock();
                }
                advanceCycle();
            }
            this.nextByte = this.in.read();
            this.pos = 0;
            // At end of stream the last byte gives how many trailing bytes to drop, so a final
            // value of 3 leaves 5 readable bytes.
            this.count = this.nextByte < 0 ? 8 - (this.block[7] & 255) : 8;
        }
        return this.count;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public boolean markSupported() {
        // Reports no mark support, since mark and reset would not rewind block, iv, cycle or
        // lookahead.
        return false;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int available() throws IOException {
        // May block while fill loads the next 8 bytes, and counts only what is left of the current
        // block.
        fill();
        return this.count - this.pos;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read() throws IOException {
        fill();
        if (this.pos >= this.count) {
            return -1;
        }
        byte[] bArr = this.block;
        int i = this.pos;
        this.pos = i + 1;
        return bArr[i] & 255;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public long skip(long n) throws IOException {
        long skipped = 0;
        // Skips one byte at a time through read, so decryption and cycle state stay in step.
        while (skipped < n && read() != -1) {
            skipped++;
        }
        return skipped;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read(byte[] buf, int off, int len) throws IOException {
        int end = off + len;
        for (int i2 = off; i2 < end; i2++) {
            fill();
            if (this.pos >= this.count) {
                if (i2 == off) {
                    return -1;
                }
                // For a partial read this equals i2 - off, the number of bytes copied before data
                // ran out.
                return len - (end - i2);
            }
            byte[] bArr = this.block;
            int count2 = this.pos;
            this.pos = count2 + 1;
            buf[i2] = bArr[count2];
        }
        return len;
    }

    // Reverses the cipher rounds on the current 8-byte block; in mode 3 the result is chained with the previous block.
    private void decryptBlock() {
        // Saves the ciphertext before it is overwritten, because it becomes the next iv.
        if (this.mode == 3) {
            System.arraycopy(this.block, 0, this.previousBlock, 0, this.block.length);
        }
        // Packs bytes 0-3 and 4-7 big-endian into two ints.
        int v0 = (this.block[0] << 24 & (-16777216)) + (this.block[1] << 16 & 16711680) + (this.block[2] << 8 & 65280) + (this.block[3] & 255);
        int v1 = (this.block[4] << 24 & (-16777216)) + (this.block[5] << 16 & 16711680) + (this.block[6] << 8 & 65280) + (this.block[7] & 255);
        for (int m = 0; m < this.rounds; m++) {
            // Runs from rounds * DELTA down to DELTA; each round changes v1 first, then v0 using
            // the new v1.
            int sum = (this.rounds - m) * DELTA;
            v1 -= (sum + v0) ^ ((v0 << 4) + this.key2) ^ ((v0 >>> 5) + this.key3);
            v0 -= ((v1 << 4) + this.key0) ^ (sum + v1) ^ ((v1 >>> 5) + this.key1);
        }
        this.block[0] = (byte) (v0 >> 24);
        this.block[1] = (byte) (v0 >> 16);
        this.block[2] = (byte) (v0 >> 8);
        this.block[3] = (byte) v0;
        this.block[4] = (byte) (v1 >> 24);
        this.block[5] = (byte) (v1 >> 16);
        this.block[6] = (byte) (v1 >> 8);
        this.block[7] = (byte) v1;
        // XORs the result with the prior iv, then keeps the saved ciphertext as the iv for the
        // next block.
        if (this.mode == 3) {
            xorIv();
            System.arraycopy(this.previousBlock, 0, this.iv, 0, this.previousBlock.length);
        }
    }

    private void xorIv() {
        byte[] bArr = this.block;
        bArr[0] = (byte) (bArr[0] ^ this.iv[0]);
        byte[] bArr2 = this.block;
        bArr2[1] = (byte) (bArr2[1] ^ this.iv[1]);
        byte[] bArr3 = this.block;
        bArr3[2] = (byte) (bArr3[2] ^ this.iv[2]);
        byte[] bArr4 = this.block;
        bArr4[3] = (byte) (bArr4[3] ^ this.iv[3]);
        byte[] bArr5 = this.block;
        bArr5[4] = (byte) (bArr5[4] ^ this.iv[4]);
        byte[] bArr6 = this.block;
        bArr6[5] = (byte) (bArr6[5] ^ this.iv[5]);
        byte[] bArr7 = this.block;
        bArr7[6] = (byte) (bArr7[6] ^ this.iv[6]);
        byte[] bArr8 = this.block;
        bArr8[7] = (byte) (bArr8[7] ^ this.iv[7]);
    }
}

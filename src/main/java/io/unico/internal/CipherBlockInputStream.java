/*
 * Decodes a stream of 16-byte blocks. Each block goes through a table-driven round transform keyed
 * by words derived from the key, and the standard InputStream reads then serve the result. Every
 * read path goes through refill, which decodes one block at a time and keeps one byte of lookahead
 * in next so it can tell when the current block is the last one. On the last block, the count in
 * its final byte trims the output. The inverted index tables choose which state word feeds each
 * table lookup.
 */
package io.unico.internal;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypts a stream of 16-byte cipher blocks.
 */
public class CipherBlockInputStream extends FilterInputStream {

    /**
     * Holds the raw input block that refill fills and transform reads.
     */
    private final byte[] block = new byte[16];

    /**
     * Scratch words rewritten by every transform call, so one instance holds no per-call state of
     * its own here.
     */
    private final int[] state = new int[4];

    private final int rounds;

    private final int[] roundKeys;

    /**
     * After inversion, inverseKeys[k][j] names the state word whose byte k feeds output word j.
     */
    private final byte[][] inverseKeys;

    private final byte[] output = new byte[16];

    /**
     * breakStep and maxStep decide, per block, whether it is transformed or copied unchanged.
     */
    private final int breakStep;

    private final int maxStep;

    /**
     * Cycles from 1 to maxStep, one step per block, whenever breakStep differs from maxStep.
     */
    private int keyIndex = 1;

    /**
     * Integer.MAX_VALUE means no lookahead byte has been read yet, since read() only returns -1 to
     * 255.
     */
    private int next = Integer.MAX_VALUE;

    /**
     * Starting outPos and outLimit at 16 makes the first read call refill to fetch a block.
     */
    private int outPos = 16;

    private int outLimit = 16;

    private static final byte[] sbox = setMediaSet.setMediaSet;

    private static final int[] tableA = setMediaSet.AnalysisRequest;

    private static final int[] tableB = setMediaSet.getAnalyses;

    private static final int[] tableC = setMediaSet.getMediaSet;

    private static final int[] tableD = setMediaSet.setAnalyses;

    /**
     * create a new filter input stream with an input byte input stream.
     *
     * @param in            -input byte stream to be chained
     * @param rounds        round of decryption
     * @param keys          encryption keys
     * @param inverseKeyTab index tables, inverted before use
     */
    public CipherBlockInputStream(final InputStream in, final int rounds, final byte[] keys, final byte[][] inverseKeyTab) {
        // Passing 100 for both breakStep and maxStep makes refill transform every block.
        this(in, rounds, keys, inverseKeyTab, 100, 100);
    }

    private CipherBlockInputStream(final InputStream in, final int rounds, final byte[] key, final byte[][] inverseKeyTab, final int breakStep, final int maxStep) {
        super(new BufferedInputStream(in, 4096));
        this.rounds = rounds;
        // transform reads 4 * (rounds + 1) words from this array: 4 initial, 4 for each of the
        // rounds - 1 inner rounds, and 4 final.
        this.roundKeys = setMediaSet.AnalysisRequest(key, rounds);
        this.inverseKeys = invertTables(inverseKeyTab);
        this.breakStep = breakStep;
        this.maxStep = maxStep;
    }

    /**
     * Each table must be a permutation of 0 to length - 1, because its entries are used as
     * indexes. For example, {2, 0, 1} becomes {1, 2, 0}. An out-of-range or negative entry throws
     * ArrayIndexOutOfBoundsException.
     */
    private static byte[][] invertTables(final byte[][] tables) {
        byte[][] iTables = new byte[tables.length][];
        for (int i = 0; i < tables.length; ++i) {
            iTables[i] = new byte[tables[i].length];
            for (int j = 0; j < tables[i].length; ++j) {
                iTables[i][tables[i][j]] = (byte) j;
            }
        }
        return iTables;
    }

    private void transform(final byte[] block, final int ipos, final byte[] output, final int opos) {
        final int[] keys = this.roundKeys;
        int ipos1 = ipos;
        int rndKeyPos = 0;
        // Packs four bytes big-endian. The first byte needs no mask because shifting left by 24
        // drops its sign-extended bits.
        state[0] = (((((int) block[ipos1++] << 24) | ((int) block[ipos1++] & 0xff) << 16) | ((int) block[ipos1++] & 0xff) << 8) | (block[ipos1++] & 0xff)) ^ keys[rndKeyPos];
        ++rndKeyPos;
        state[1] = (((((int) block[ipos1++] << 24) | ((int) block[ipos1++] & 0xff) << 16) | ((int) block[ipos1++] & 0xff) << 8) | (block[ipos1++] & 0xff)) ^ keys[rndKeyPos];
        ++rndKeyPos;
        state[2] = (((((int) block[ipos1++] << 24) | ((int) block[ipos1++] & 0xff) << 16) | ((int) block[ipos1++] & 0xff) << 8) | (block[ipos1++] & 0xff)) ^ keys[rndKeyPos];
        ++rndKeyPos;
        state[3] = (((((int) block[ipos1++] << 24) | ((int) block[ipos1++] & 0xff) << 16) | ((int) block[ipos1++] & 0xff) << 8) | (block[ipos1++] & 0xff)) ^ keys[rndKeyPos];
        ++rndKeyPos;
        // Runs rounds - 1 full rounds. If rounds is 1 or less, the loop is skipped and only the
        // final step runs.
        for (int i = 1; i < rounds; ++i) {
            // Each new word xors one byte from each of four state words, chosen by column j of
            // inverseKeys, looked up in the four tables, then xors in the next round key.
            final int t0 = tableA[state[inverseKeys[0][0]] >>> 24] ^ tableB[(state[inverseKeys[1][0]] >>> 16) & 0xff] ^ tableC[(state[inverseKeys[2][0]] >>> 8) & 0xff] ^ tableD[state[inverseKeys[3][0]] & 0xff] ^ keys[rndKeyPos];
            ++rndKeyPos;
            final int t1 = tableA[state[inverseKeys[0][1]] >>> 24] ^ tableB[(state[inverseKeys[1][1]] >>> 16) & 0xff] ^ tableC[(state[inverseKeys[2][1]] >>> 8) & 0xff] ^ tableD[state[inverseKeys[3][1]] & 0xff] ^ keys[rndKeyPos];
            ++rndKeyPos;
            final int t2 = tableA[state[inverseKeys[0][2]] >>> 24] ^ tableB[(state[inverseKeys[1][2]] >>> 16) & 0xff] ^ tableC[(state[inverseKeys[2][2]] >>> 8) & 0xff] ^ tableD[state[inverseKeys[3][2]] & 0xff] ^ keys[rndKeyPos];
            ++rndKeyPos;
            final int t3 = tableA[state[inverseKeys[0][3]] >>> 24] ^ tableB[(state[inverseKeys[1][3]] >>> 16) & 0xff] ^ tableC[(state[inverseKeys[2][3]] >>> 8) & 0xff] ^ tableD[state[inverseKeys[3][3]] & 0xff] ^ keys[rndKeyPos];
            ++rndKeyPos;
            state[0] = t0;
            state[1] = t1;
            state[2] = t2;
            state[3] = t3;
        }
        // The final step maps each byte through sbox and xors it with the matching byte of a round
        // key. The byte cast keeps only the low 8 bits, so the shifted key needs no mask.
        final int rk = keys[rndKeyPos];
        ++rndKeyPos;
        int opos1 = opos;
        output[opos1++] = (byte) ((sbox[state[inverseKeys[0][0]] >>> 24] ^ (rk >>> 24)));
        output[opos1++] = (byte) ((sbox[(state[inverseKeys[1][0]] >>> 16) & 0xff] ^ (rk >>> 16)));
        output[opos1++] = (byte) ((sbox[(state[inverseKeys[2][0]] >>> 8) & 0xff] ^ (rk >>> 8)));
        output[opos1++] = (byte) (sbox[state[inverseKeys[3][0]] & 0xff] ^ rk);
        final int rk2 = keys[rndKeyPos];
        ++rndKeyPos;
        output[opos1++] = (byte) ((sbox[state[inverseKeys[0][1]] >>> 24] ^ (rk2 >>> 24)));
        output[opos1++] = (byte) ((sbox[(state[inverseKeys[1][1]] >>> 16) & 0xff] ^ (rk2 >>> 16)));
        output[opos1++] = (byte) ((sbox[(state[inverseKeys[2][1]] >>> 8) & 0xff] ^ (rk2 >>> 8)));
        output[opos1++] = (byte) ((rk2 ^ sbox[state[inverseKeys[3][1]] & 0xff]));
        final int rk3 = keys[rndKeyPos];
        ++rndKeyPos;
        output[opos1++] = (byte) ((sbox[state[inverseKeys[0][2]] >>> 24] ^ (rk3 >>> 24)));
        output[opos1++] = (byte) ((sbox[(state[inverseKeys[1][2]] >>> 16) & 0xff] ^ (rk3 >>> 16)));
        output[opos1++] = (byte) ((sbox[(state[inverseKeys[2][2]] >>> 8) & 0xff] ^ (rk3 >>> 8)));
        output[opos1++] = (byte) (rk3 ^ sbox[state[inverseKeys[3][2]] & 0xff]);
        final int rk4 = keys[rndKeyPos];
        output[opos1++] = (byte) ((sbox[state[inverseKeys[0][3]] >>> 24] ^ (rk4 >>> 24)));
        output[opos1++] = (byte) ((sbox[(state[inverseKeys[1][3]] >>> 16) & 0xff] ^ (rk4 >>> 16)));
        output[opos1++] = (byte) ((sbox[(state[inverseKeys[2][3]] >>> 8) & 0xff] ^ (rk4 >>> 8)));
        output[opos1++] = (byte) ((rk4) ^ sbox[state[inverseKeys[3][3]] & 0xff]);
    }

    /**
     * With maxStep 100, keyIndex goes 1, 2, …, 100 and then back to 1.
     */
    private void advanceKeyIndex() {
        if (this.keyIndex < maxStep) {
            ++this.keyIndex;
        } else {
            this.keyIndex = 1;
        }
    }

    private int refill() throws IOException {
        if (next == Integer.MAX_VALUE) {
            next = in.read();
        }
        // A new block is decoded only after all 16 bytes of the previous output are consumed.
        // Otherwise the current limit is returned unchanged.
        if (outPos == 16) {
            block[0] = (byte) next;
            // A block boundary with no byte left, including an empty source, is reported as a
            // state error.
            if (next < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int i = 1;
            // Loops because a single read may return fewer bytes than requested.
            do {
                final int readLen = in.read(block, i, 16 - i);
                if (readLen <= 0) {
                    break;
                } else {
                    i += readLen;
                }
            } while (i < 16);
            if (i < 16) {
                throw new IllegalStateException("unexpected block size");
            }
            if (breakStep == maxStep) {
                transform(block, 0, output, 0);
            } else {
                // Blocks whose keyIndex is above breakStep pass through unchanged.
                if (keyIndex <= breakStep) {
                    transform(block, 0, output, 0);
                } else {
                    System.arraycopy(block, 0, output, 0, block.length);
                }
                advanceKeyIndex();
            }
            // Reading one byte ahead shows whether the block just decoded is the last one.
            next = in.read();
            outPos = 0;
            // the last byte of the final block holds the padding length
            if (next < 0) {
                // For example, a last byte of 4 gives outLimit 12, and a last byte of 16 gives
                // outLimit 0. Anything above 16 throws.
                final int padding = output[15] & 0xff;
                if (padding > 16) {
                    throw new IllegalStateException("unexpected padding length");
                }
                outLimit = 16 - padding;
            } else {
                outLimit = 16;
            }
        }
        return outLimit;
    }

    @Override
    public int available() throws IOException {
        refill();
        // Calling refill first can block on the source and can throw at a block boundary.
        return outLimit - outPos;
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    @Override
    public synchronized void mark(int readlimit) {
    }

    @Override
    public int read() throws IOException {
        refill();
        // Masking with 0xff keeps returned bytes in 0 to 255, leaving -1 for end of stream.
        return outPos < outLimit ? output[outPos++] & 0xff : -1;
    }

    @Override
    public int read(final byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        int rc = 0;
        for (int i = off, eof = off + len; i < eof; ++i, ++rc) {
            refill();
            if (outPos >= outLimit) {
                // It returns -1 only when no byte was copied. For example, with off 2 and len 5,
                // stopping at i = 5 returns 5 - (7 - 5) = 3.
                rc = i == off ? -1 : len - (eof - i);
                break;
            }
            b[i] = output[outPos++];
        }
        return rc;
    }

    @Override
    public synchronized void reset() {
    }

    @Override
    public long skip(final long n) throws IOException {
        long rc = 0;
        // Skips one byte at a time through read, so skipped blocks are still decoded and the key
        // cycle still advances.
        while (rc < n && read() != -1) {
            rc++;
        }
        return rc;
    }

    /**
     * has no mark support and is false always.
     *
     * @return false
     */
    @Override
    public boolean markSupported() {
        return false;
    }
}

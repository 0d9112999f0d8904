package io.unico.internal;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypts a stream made of fixed size blocks, each xored with a rotating key.
 */
public class BlockKeyInputStream extends FilterInputStream {

    private final int blockSize;

    private byte[] buffer;

    private long[] keyA;

    private long[] keyB;

    private short index;

    private int bufferPos;

    private int limit;

    private final int breakStep;

    private final int maxStep;

    private int step = 1;

    private int next = Integer.MAX_VALUE;

    /**
     * Creates a new filter input stream with an input byte input stream.
     *
     * @param in      input byte stream to be chained
     * @param keyA    seed of the first key for the AnalysisRequest algorithm
     * @param keyB    seed of the second key for the AnalysisRequest algorithm
     * @param index   block size, clamped to the range 4 to 8
     * @param blkSize second seed of the second key
     * @param mask    mask applied to the key seeds
     */
    public BlockKeyInputStream(final InputStream in, final int keyA, final int keyB, final short index,
                               final int blkSize, final int mask) {
        this(in, keyA, keyB, index, blkSize, mask, 100, 100);
    }

    private BlockKeyInputStream(final InputStream in, final int keyA, final int keyB, final short index,
                                final int blkSize, final int mask, final int breakStep, final int maxStep) {
        super(new BufferedInputStream(in, 4096));
        blockSize = Math.min(Math.max(index, 4), 8);
        buffer = new byte[blockSize];
        this.keyA = new long[4];
        this.keyB = new long[4];
        limit = bufferPos = blockSize;
        this.keyA = AnalysisRequest.getAnalyses(keyA ^ mask, blockSize ^ mask);
        this.keyB = AnalysisRequest.getAnalyses(keyB ^ mask, blkSize ^ mask);
        this.breakStep = breakStep;
        this.maxStep = maxStep;
    }

    private void advanceStep() {
        if (this.step < maxStep) {
            ++this.step;
        } else {
            this.step = 1;
        }
    }

    private void transformBlock() {
        AnalysisRequest.AnalysisRequest(keyA, keyB, this.index);
        for (int i = 0; i < blockSize; ++i) {
            buffer[i] = (byte) ((buffer[i] ^ (keyA[this.index] >> (i * 8))) & 0xffL);
        }
        this.index = (short) ((this.index + 1) % 4);
    }

    private int refill() throws IOException {
        if (next == Integer.MAX_VALUE)
            next = in.read();
        if (bufferPos == blockSize) {
            buffer[0] = (byte) next;
            if (next < 0)
                throw new IllegalStateException("unexpected block size");
            int i = 1;
            do {
                int readLen = in.read(buffer, i, blockSize - i);
                if (readLen <= 0)
                    break;
                i += readLen;
            } while (i < blockSize);
            if (i < blockSize)
                throw new IllegalStateException("unexpected block size");
            if (breakStep == maxStep) {
                transformBlock();
            } else {
                if (step <= breakStep) {
                    transformBlock();
                }
                advanceStep();
            }
            next = in.read();
            bufferPos = 0;
            // the last byte of the final block holds the padding length
            if (next < 0) {
                final int padding = buffer[blockSize - 1] & 0xff;
                if (padding > blockSize)
                    throw new IllegalStateException("unexpected padding length");
                limit = blockSize - padding;
            } else {
                limit = blockSize;
            }
        }
        return limit;
    }

    @Override
    public int available() throws IOException {
        refill();
        return limit - bufferPos;
    }

    @Override
    public int read() throws IOException {
        refill();
        return bufferPos < limit ? buffer[bufferPos++] & 0xff : -1;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        int rc = 0;
        for (int i = off, eof = off + len; i < eof; ++i, ++rc) {
            refill();
            if (bufferPos >= limit) {
                rc = i == off ? -1 : len - (eof - i);
                break;
            }
            b[i] = buffer[bufferPos++];
        }
        return rc;
    }

    @Override
    public long skip(final long n) throws IOException {
        long rc = 0;
        while (rc < n && read() != -1) {
            rc++;
        }
        return rc;
    }

    /**
     * Not supported for this type of input stream.
     *
     * @return false
     */
    @Override
    public boolean markSupported() {
        return false;
    }

}

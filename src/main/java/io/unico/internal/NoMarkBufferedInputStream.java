package io.unico.internal;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Buffered input stream without mark support.
 */
public class NoMarkBufferedInputStream extends BufferedInputStream {

    /**
     * Creates a buffered input stream over the given stream.
     *
     * @param in input steam for this operation
     */
    public NoMarkBufferedInputStream(final InputStream in) {
        super(in);
    }

    /**
     * has no mark support and always return false.
     *
     * @return false always
     */
    @Override
    public boolean markSupported() {
        return false;
    }

}

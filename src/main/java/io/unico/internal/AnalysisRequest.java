package io.unico.internal;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The key schedule that {@link BlockKeyInputStream} asks for. Its key tables are held by no file
 * and none is made up here: this class holds no key and refuses, so a hidden asset stays closed
 * and the caller takes its error path.
 */
final class AnalysisRequest {

    private AnalysisRequest() {
    }

    /** The key words grown from a seed: refused, as no key table is held. */
    static long[] getAnalyses(final int seed, final int length) {
        throw refused();
    }

    /** Steps the two key states for the next block: refused, as no key table is held. */
    static void AnalysisRequest(final long[] keyA, final long[] keyB, final short index) {
        throw refused();
    }

    static UncheckedIOException refused() {
        return new UncheckedIOException(new IOException("block key table not held"));
    }
}

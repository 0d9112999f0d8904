package io.unico.internal;

/**
 * The substitution and round tables and the key expansion that {@link CipherBlockInputStream}
 * asks for. Its tables are held by no file and none is made up here: the tables stay empty and
 * the key expansion refuses, so a hidden asset stays closed and the caller takes its error path.
 */
final class setMediaSet {

    static final byte[] setMediaSet = null;

    static final int[] AnalysisRequest = null;

    static final int[] getAnalyses = null;

    static final int[] getMediaSet = null;

    static final int[] setAnalyses = null;

    private setMediaSet() {
    }

    /** The round keys expanded from a key: refused, as no table is held. */
    static int[] AnalysisRequest(final byte[] key, final int rounds) {
        throw io.unico.internal.AnalysisRequest.refused();
    }
}

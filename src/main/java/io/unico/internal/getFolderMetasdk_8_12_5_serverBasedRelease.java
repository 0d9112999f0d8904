/*
 * Encrypts or decrypts one 64-bit block, given as two int halves, with a Feistel network built
 * from a round-key array and four byte-indexed tables. With forward false, the key array is
 * reversed for the pass and reversed back afterwards, so the caller's array ends unchanged.
 */
package io.unico.internal;

public class getFolderMetasdk_8_12_5_serverBasedRelease {
    // Reverses the key array in place.
    private static void setAnalyses(int[] getMediaSet) {
        for (int count = 0; count < getMediaSet.length / 2; count++) {
            int swap = getMediaSet[count];
            getMediaSet[count] = getMediaSet[getMediaSet.length - count - 1];
            getMediaSet[getMediaSet.length - count - 1] = swap;
        }
    }

    // Runs the rounds over one block given as two halves; unless forward is set,
    // the key array is used in reverse order.
    public static void AnalysisRequest(int getMediaSet, int setAnalyses,
                                       boolean forward, int getAnalyses, int[] AnalysesRequest,
                                       int[][] setMediaSet, int[] setAnalysesRequest) {
        // Reversed key order makes the pass the inverse of a forward one when the key array holds
        // two more entries than the round count.
        if (!forward) {
            getFolderMetasdk_8_12_5_serverBasedRelease.setAnalyses(AnalysesRequest);
        }

        for (int count = 0; count < getAnalyses; count++) {
            int AnalysisRequest = getMediaSet ^ AnalysesRequest[count];

            getMediaSet = setAnalyses ^ getFolderMetasdk_8_12_5_serverBasedRelease.getMediaSet(AnalysisRequest, setMediaSet);

            setAnalyses = AnalysisRequest;
        }

        // The last two keys whiten the halves, which are then written out swapped.
        getMediaSet ^= AnalysesRequest[AnalysesRequest.length - 2];
        setAnalyses ^= AnalysesRequest[AnalysesRequest.length - 1];
        if (!forward) {
            setAnalyses(AnalysesRequest);
        }
        setAnalysesRequest[0] = setAnalyses;
        setAnalysesRequest[1] = getMediaSet;
    }

    private static int getMediaSet(int getAnalysesRequest, int[][] setMediaSet) {
        // Each input byte, high to low, picks an entry from tables 0 to 3. The unsigned shifts and
        // masks keep every index in 0..255, so each table needs 256 entries.
        int r0 = setMediaSet[0][(getAnalysesRequest >>> 24) & 0x000000ff] + setMediaSet[1][(getAnalysesRequest >>> 16) & 0x000000ff];

        r0 ^= setMediaSet[2][(getAnalysesRequest >>> 8) & 0x000000ff];
        return r0 + setMediaSet[3][getAnalysesRequest & 0x000000ff];
    }

}

package io.unico.sdk.capture

/**
 * Repository that wraps the pair returned by its source
 */
class PairRepository(
    private val source: PairDataSource
) {

    /**
     * Returns the pair from the source as a [PairResult]
     *
     * @param request The request passed to the source
     */
    fun fetch(request: PairRequest?): PairResult {
        val (value, id) = source.fetchPair(request)
        return PairResult(value, id)
    }
}

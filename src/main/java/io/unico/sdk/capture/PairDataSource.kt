package io.unico.sdk.capture

fun interface PairDataSource {
    /** A value and its id. */
    fun fetchPair(request: PairRequest?): Pair<String?, String?>
}

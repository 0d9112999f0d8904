package io.unico.internal

/**
 * The round key tables that the rules archive's block cipher asks for. They are held by no file
 * and none is made up here: this holds no key and refuses, so the hidden asset stays closed.
 */
internal object RoundKeys {

    /** The key tables for the given rounds: refused, as no table is held. */
    fun expand(rounds: Int): Array<ByteArray> = throw AnalysisRequest.refused()
}

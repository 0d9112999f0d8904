package io.unico.internal

/** Answers a failed install-integrity check: the run is refused. */
class IntegrityFailureHandler private constructor() {

    fun onFailure() {
        throw SecurityException("Install integrity check failed")
    }

    companion object {
        @JvmStatic
        val instance = IntegrityFailureHandler()
    }
}

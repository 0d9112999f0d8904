/*
 * Translates an integer capture code into a CaptureResult: -1 defers to the fallback provider,
 * each listed code maps to a fixed error id, and any other code yields error 70.
 */
package io.unico.sdk.capture

class CaptureErrorMapper(private val fallbackProvider: CaptureResultProvider) {
    fun map(id: Int): CaptureResult<*> =
        when (id) {
            -1 -> fallbackProvider.provide()
            3 -> errorOf(37)
            4 -> errorOf(73)
            5 -> errorOf(74)
            6 -> errorOf(71)
            7 -> errorOf(40)
            8 -> errorOf(72)
            9 -> errorOf(72)
            10 -> errorOf(72)
            12 -> errorOf(75)
            13 -> errorOf(41)
            else -> errorOf(70)
        }

    private fun errorOf(id: Int): CaptureResult.Error {
        return CaptureResult.Error(id)
    }
}

/*
 * Tests whether an Int is zero or greater. The single INSTANCE can be used wherever an (Int) ->
 * Boolean is expected.
 */
package io.unico.internal

internal class NonNegativeCheck : (Int) -> Boolean {
    override fun invoke(p1: Int): Boolean {
        return check(p1)
    }

    companion object {
        private fun check(value: Int) = value >= 0

        @JvmField
        val INSTANCE: NonNegativeCheck = NonNegativeCheck()
    }
}

/*
 * Strict less-than predicate over two floats; false when either operand is NaN.
 */
package io.unico.internal

internal object FloatLessThan : (Float, Float) -> Boolean {
    override fun invoke(lhs: Float, rhs: Float) = lhs < rhs
}

/*
 * Less-or-equal predicate over two floats; a NaN operand always makes it false.
 */
package io.unico.internal

internal object FloatLessOrEqual : (Float, Float) -> Boolean {
    override fun invoke(lhs: Float, rhs: Float) = lhs <= rhs
}

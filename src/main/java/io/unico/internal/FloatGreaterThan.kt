/*
 * Float greater-than predicate as a function value; false if either operand is NaN.
 */
package io.unico.internal

internal object FloatGreaterThan : (Float, Float) -> Boolean {
    override fun invoke(lhs: Float, rhs: Float) = lhs > rhs
}

/*
 * Float greater-or-equal predicate as a function value; false whenever either side is NaN.
 */
package io.unico.internal

internal object FloatGreaterOrEqual : (Float, Float) -> Boolean {
    override fun invoke(lhs: Float, rhs: Float) = lhs >= rhs
}

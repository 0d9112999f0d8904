/*
 * Float inequality predicate as a function value; true whenever either operand is NaN.
 */
package io.unico.internal

internal object FloatNotEqual : (Float, Float) -> Boolean {
    override fun invoke(lhs: Float, rhs: Float) = lhs != rhs
}

/*
 * Float equality predicate as a function value; NaN never equals anything.
 */
package io.unico.internal

internal object FloatEqualTo : (Float, Float) -> Boolean {
    override fun invoke(lhs: Float, rhs: Float) = lhs == rhs
}

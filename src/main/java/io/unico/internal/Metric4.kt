/*
 * Multiplies the first two elements and subtracts the third, so 2, 3, 1 gives 5.
 */
package io.unico.internal

private val productMinusThird: CustomFunction = { it[0] * it[1] - it[2] }

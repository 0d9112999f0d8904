/*
 * Returns the mean of all elements, and an empty array gives NaN.
 */
package io.unico.internal

private val arrayAverage: CustomFunction = { it.average().toFloat() }

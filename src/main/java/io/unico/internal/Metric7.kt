/*
 * Divides the first element by the second, and a zero divisor follows float rules.
 */
package io.unico.internal

private val ratio: CustomFunction = { it[0] / it[1] }

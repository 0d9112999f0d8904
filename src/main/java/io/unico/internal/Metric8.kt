/*
 * Multiplies the first element by 80, so 0.5 becomes 40.
 */
package io.unico.internal

private val scaledBy80: CustomFunction = { it[0] * 80F }

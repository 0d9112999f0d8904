/*
 * Subtracts the second element from the first, and fewer than two elements throws.
 */
package io.unico.internal

private val difference: CustomFunction = { it[0] - it[1] }

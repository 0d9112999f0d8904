/*
 * Returns the first element unchanged, and an empty array throws.
 */
package io.unico.internal

private val firstValue: CustomFunction = { it[0] }

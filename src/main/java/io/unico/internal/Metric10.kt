/*
 * Returns the absolute value of the first element and ignores the rest.
 */
package io.unico.internal

private val absoluteValue: CustomFunction = { Math.abs(it[0]) }

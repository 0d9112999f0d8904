/*
 * Declares a contract for accepting a list of strings and handing one back.
 */
package io.unico.sdk.capture

interface StringListProvider {
    fun accept(values: List<String>): Boolean

    fun provide(): List<String>?
}

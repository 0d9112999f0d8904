/*
 * Holds a token string: the setter accepts null, but the getter's type is non-null.
 */
package io.unico.sdk.capture

internal interface TokenHolder {
    fun getToken(): String

    fun setToken(token: String?)
}

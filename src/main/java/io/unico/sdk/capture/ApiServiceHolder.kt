/*
 * Only keeps an ApiService in a private property and exposes no members.
 */
package io.unico.sdk.capture

internal class ApiServiceHolder(private val apiService: ApiService)

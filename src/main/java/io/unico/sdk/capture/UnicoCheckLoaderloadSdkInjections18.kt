/*
 * Holds a StringSource and declares no members of its own.
 */
package io.unico.sdk.capture

internal class UnicoCheckLoaderloadSdkInjections18(
    
    private val stringSource: StringSource)

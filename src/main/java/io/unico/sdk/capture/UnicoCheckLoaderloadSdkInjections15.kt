/*
 * Holds a StringSource and declares no members of its own.
 */
package io.unico.sdk.capture

internal class UnicoCheckLoaderloadSdkInjections15(
    
    private val stringSource: StringSource)

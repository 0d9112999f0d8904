package io.unico.sdk.capture

internal class UnicoCheckLoaderloadSdkInjections19(
    
    private val stringSource: StringSource) {
    
    suspend fun read(): String? = stringSource.read()
}

/*
 * Supplies a Boolean by reading it from the BooleanSource on every provide call.
 */
package io.unico.sdk.capture

internal class UnicoCheckLoaderloadSdkInjections13(
    
    private val booleanSource: BooleanSource
) : UnicoCheckLoaderloadSdkInjections14 {
    
    override fun provide() = read()
    
    fun read(): Boolean {
        
        return booleanSource.read()}
}

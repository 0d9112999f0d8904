/*
 * Exposes FlagProvider's flag as an Operation; execute expects null, because casting any other
 * argument to Void? throws.
 */
package io.unico.sdk.capture

class FlagOperation(private val flagProvider: FlagProvider) :
    Operation {
    override fun execute(param: Any?): Any {
        return readFlag(param as Void?)
    }

    private fun readFlag(param: Void?): Boolean {
        return flagProvider.getFlag()
    }
}

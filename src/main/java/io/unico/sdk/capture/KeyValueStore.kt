/*
 * Gathers separate string and object loaders and savers behind one store, forwarding each call to
 * exactly one delegate. The store keeps no state of its own.
 */
package io.unico.sdk.capture

class KeyValueStore(
    private val stringLoader: StringLoader,
    private val stringSaver: StringSaver,
    private val scopedStringLoader: ScopedStringLoader,
    private val storeDelegate: StoreDelegate,
    private val objectSaver: ObjectSaver,
    private val objectLoader: ObjectLoader,
) {
    fun putString(scope: String, secret: String) {
        stringSaver.saveString(scope, secret)
    }

    fun getScopedString(scope: String, environment: String): String? {
        return scopedStringLoader.loadScopedString(scope, environment)
    }

    /**
     * T is not checked here, so the caller's chosen type is trusted as it stands.
     */
    fun <T> getObject(scope: String): T? {
        return objectLoader.loadObject(scope)
    }

    fun getString(scope: String): String? {
        return stringLoader.loadString(scope)
    }

    fun putObject(environment: String, session: Any) {
        objectSaver.saveObject(environment, session)
    }
}

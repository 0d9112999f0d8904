package io.unico.sdk.capture

/** Gives [getAttributeResolutionStack] a value; the registered one comes from the [ServiceLocator]. */
interface isRestricted {
    fun AcessoBioListener(): Any?
}

/** The registered [isRestricted]; none registered is a [NotImplementedError], as in [QueryFactory]. */
fun isRestricted(): isRestricted =
    ServiceLocator.get(isRestricted::class) as isRestricted? ?: throw NotImplementedError(isRestricted::class.java.simpleName)

package io.unico.sdk.capture

/** Stores texts and answers flags by key for [getAttributeResolutionStack]; the registered one comes from the [ServiceLocator]. */
interface isLocalVoiceInteractionSupported {
    fun onSystemClosedCameraTimeoutSession(key: String, value: String)
    fun AcessoBioListener(key: String, default: Boolean): Boolean
}

/** The registered [isLocalVoiceInteractionSupported]; none registered is a [NotImplementedError], as in [QueryFactory]. */
fun isLocalVoiceInteractionSupported(): isLocalVoiceInteractionSupported =
    ServiceLocator.get(isLocalVoiceInteractionSupported::class) as isLocalVoiceInteractionSupported?
        ?: throw NotImplementedError(isLocalVoiceInteractionSupported::class.java.simpleName)

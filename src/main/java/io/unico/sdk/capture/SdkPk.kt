package io.unico.sdk.capture

/** The SDK's public key entry of the project info, as read from JSON. */
class SdkPk

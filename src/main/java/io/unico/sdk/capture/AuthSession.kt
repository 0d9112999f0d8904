package io.unico.sdk.capture

/**
 * What the core's server grants a prepared camera: the token that goes with every capture and the
 * public key that seals the captured images.
 */
class AuthSession(val token: String, val publicKey: String)

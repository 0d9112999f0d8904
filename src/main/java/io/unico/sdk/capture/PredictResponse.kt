package io.unico.sdk.capture

/** The host's prediction for a capture: whether it is accepted, or the user should try again. */
data class PredictResponse(val approved: Boolean)

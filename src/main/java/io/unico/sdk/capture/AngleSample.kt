package io.unico.sdk.capture

/** One head angle that the selfie screen read off a face, with the time it read it. */
class AngleSample(val angle: Double?, val timeMillis: Long?)

package io.unico.sdk.capture

/** The voice support that [VoiceSupportProvider] hands out once it is registered. */
interface VoiceSupport

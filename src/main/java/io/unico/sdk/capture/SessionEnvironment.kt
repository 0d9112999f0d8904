package io.unico.sdk.capture

/** A part that [CaptureSessionFactory] hands to the session it builds; its callers use no member of it. */
interface SessionEnvironment

package io.unico.sdk.capture

/** A capture as the core sends it (see [AuditedCapture]). */
interface CapturePayload

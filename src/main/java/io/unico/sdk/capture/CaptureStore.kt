package io.unico.sdk.capture

/** Where the capture is kept, as [CaptureDependencies.getStore] looks it up; its callers use no member of it. */
interface CaptureStore

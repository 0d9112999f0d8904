package io.unico.sdk.capture

/** What a face-inference timeout handler is. */
interface TimeoutFaceContract

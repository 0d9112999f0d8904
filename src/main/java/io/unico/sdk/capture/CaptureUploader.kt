package io.unico.sdk.capture

/** Uploads the capture; the capture module registers it. */
class CaptureUploader

package io.unico.sdk.capture

/** Where captures are kept; registered in the service locator. */
class CaptureStorage

package io.unico.sdk.capture

class CaptureServiceImpl : CaptureService

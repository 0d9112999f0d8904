package io.unico.sdk.capture

class DefaultCaptureComponent : CaptureComponent

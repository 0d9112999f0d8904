package io.unico.sdk.capture

class CameraSettings

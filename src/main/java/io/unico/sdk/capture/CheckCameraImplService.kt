package io.unico.sdk.capture

class CheckCameraImplService

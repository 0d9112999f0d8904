package io.unico.sdk.capture

data class FaceSize(val width: Double, val height: Double)

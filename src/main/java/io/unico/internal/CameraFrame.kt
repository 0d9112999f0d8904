package io.unico.internal

/** One camera frame: NV21 bytes of [width] x [height], taken [rotation] degrees from upright. */
class CameraFrame(val data: ByteArray, val width: Int, val height: Int, val rotation: Int)

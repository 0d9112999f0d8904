package io.unico.internal

import android.util.Size

/** The camera's settings that the controller reads; its [preferredSize] bounds the frames. */
fun interface CameraConfig {
    fun preferredSize(): Size?
}

package io.unico.sdk.capture

import android.app.Activity
import android.content.Context
import android.os.Bundle

/** Starts the capture screens. */
interface CameraProvider {
    fun open(context: Context, screen: Class<out Activity>, extras: Bundle?)
}

package io.unico.sdk.capture

import android.content.Context

/** The environment of a capture that runs in an Android app. */
class AndroidEnvironment(val context: Context) : CaptureContract.Environment

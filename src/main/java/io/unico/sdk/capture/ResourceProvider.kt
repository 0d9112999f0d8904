package io.unico.sdk.capture

import android.content.Context

class ResourceProvider(private val context: Context)

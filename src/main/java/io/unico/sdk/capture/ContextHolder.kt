package io.unico.sdk.capture

import android.content.Context

class ContextHolder(val context: Context)

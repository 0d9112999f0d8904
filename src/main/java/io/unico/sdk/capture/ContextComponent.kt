package io.unico.sdk.capture

import android.content.Context

/** The application context as [ContextSupplier] hands it on. */
class ContextComponent(val context: Context)

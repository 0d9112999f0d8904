package io.unico.sdk.capture

import okhttp3.Request

fun interface RequestProcessor {
    fun process(request: Request): Any?
}

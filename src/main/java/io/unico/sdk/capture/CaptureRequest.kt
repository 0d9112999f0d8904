package io.unico.sdk.capture

/** A capture that [CaptureService.send] posts: its body and the headers that go with it. */
class CaptureRequest(private val payload: Any, private val headers: MutableMap<String, String>) {
    fun payload(): Any = payload

    fun headers(): MutableMap<String, String> = headers
}

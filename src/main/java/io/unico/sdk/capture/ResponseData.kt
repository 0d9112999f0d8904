package io.unico.sdk.capture

/** What a [RemoteSource] answers: data whose content is kept. */
class ResponseData(private val data: Data?) {
    class Data(private val content: String?) {
        fun content(): String? = content
    }

    fun data(): Data? = data
}

package io.unico.sdk.capture

class HolderTextSource(source: TextHolder) : TextSource {
    private val source: TextHolder = source

    override fun provideText(): String {
        return source.readText()
    }
}

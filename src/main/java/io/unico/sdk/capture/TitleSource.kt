package io.unico.sdk.capture

/** What [TitleFactory] builds a [TitleHandler] on. */
interface TitleSource

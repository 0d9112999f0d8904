package io.unico.sdk.capture

class TitleHandler(val source: TitleSource)

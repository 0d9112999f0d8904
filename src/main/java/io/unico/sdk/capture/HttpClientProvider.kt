package io.unico.sdk.capture

class HttpClientProvider

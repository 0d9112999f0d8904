package io.unico.sdk.capture

class DispatcherProvider

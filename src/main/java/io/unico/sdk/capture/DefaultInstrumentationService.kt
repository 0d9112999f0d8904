package io.unico.sdk.capture

class DefaultInstrumentationService(val dependency: CaptureDependency) : InstrumentationService

package io.unico.sdk.capture

class DefaultStartService(val dependency: CaptureDependency) : StartService

package io.unico.sdk.capture

class DefaultServiceGroup(val dependency: CaptureDependency) : ServiceGroup

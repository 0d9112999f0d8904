package io.unico.sdk.capture

class DependencyServiceProvider(val dependency: CaptureDependency) : ServiceProvider

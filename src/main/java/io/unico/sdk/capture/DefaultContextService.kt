package io.unico.sdk.capture

class DefaultContextService(
    val context: ContextDependency?,
    val shared: SharedDependency?
) : ContextService

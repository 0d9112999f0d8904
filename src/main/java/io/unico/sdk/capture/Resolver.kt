package io.unico.sdk.capture

interface Resolver {
    fun resolve(target: ResolveTarget): String?

    fun lookup(target: ResolveTarget): String?
}

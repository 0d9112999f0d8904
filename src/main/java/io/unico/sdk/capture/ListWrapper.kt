package io.unico.sdk.capture

/** A list of the loader's graph that SurfaceTextureListenerFactory makes. */
class ListWrapper(val items: MutableList<Any>)

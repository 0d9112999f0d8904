package io.unico.sdk.capture

/** Holds a list of listeners. */
class ListHolder(private val items: MutableList<Any>)

package io.unico.sdk.capture

/** The flag and the page parameters that the capture screen has collected, handed to a [getColorBackground]. */
class getClassLoader(private val flag: Boolean, private val params: List<getParams>)

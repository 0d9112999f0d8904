package io.unico.sdk.capture

/** The callers' other name for [HttpMethod]. */
typealias RequestMethod = HttpMethod

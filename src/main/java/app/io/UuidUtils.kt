/*
 * Produces random version 4 UUID strings, in hyphenated and hyphen-stripped forms.
 */
package app.io

import java.util.UUID

fun randomId(): String {
    val uuid = randomUuid()
    return Regex("-").replace(uuid, "")
}

fun randomUuid(): String {
    return UUID.randomUUID().toString()
}

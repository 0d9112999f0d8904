/*
 * id and timestamp default to null, since inserts store only the payload.
 */
package app.events

data class Event(
    val id: Long? = null,
    val payload: String,
    val timestamp: String? = null
)

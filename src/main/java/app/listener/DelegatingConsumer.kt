/*
 * Forwards each accepted value to a replaceable listener, throwing NullPointerException when none
 * is set.
 */
package app.listener

import androidx.core.util.Consumer

open class DelegatingConsumer<T> : Consumer<T> {
    var listener: Consumer<T>? = null

    override fun accept(t: T) {
        listener?.let { consumer ->
            consumer.accept(t)
        } ?: throw NullPointerException("Listener is not set.")
    }
}

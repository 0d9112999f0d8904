/*
 * Declares adding and removing Consumer<Int> listeners for trim-memory events.
 */
package listeners

import androidx.core.util.Consumer

interface TrimMemoryRegistry {

    fun addOnTrimMemoryListener(listener: Consumer<Int>)

    fun removeOnTrimMemoryListener(
        listener: Consumer<Int>
    )
}

/*
 * Presents an enum constant array as a list, assuming each constant's ordinal equals its array
 * position so lookups take constant time.
 */
package app.enums

import java.io.Serializable

internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(), EnumEntries<T>, Serializable {
    override val size: Int get() = entries.size
    override fun get(index: Int): T {
        if (index !in entries.indices) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }
    override fun contains(element: T): Boolean {
        // An ordinal past the end gives null, which fails the identity check.
        return entries.getOrNull(element.ordinal) === element
    }
    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }
    /**
     * Constants are unique, so the first and last index are the same.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)
}

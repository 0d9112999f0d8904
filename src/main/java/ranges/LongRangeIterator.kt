/*
 * Walks from first toward last by a Long step and yields last itself as the final value.
 */
package ranges

import java.util.NoSuchElementException

class LongRangeIterator(first: Long, last: Long, val step: Long) : LongIterator() {
    val last = last
    var hasMore = if (step > 0) first <= last else first >= last
    var next = if (hasMore) first else last

    override fun hasNext() : Boolean {
        return hasMore
    }

    override fun nextLong() : Long {
        val value = next
        // An empty range starts with hasMore false and next equal to last, so the first call
        // throws NoSuchElementException.
        if (value == last) {
            if (!hasMore) throw NoSuchElementException()
            hasMore = false
        }
        else {
            next += step
        }
        return value
    }
}

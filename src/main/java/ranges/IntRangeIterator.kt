/*
 * Walks from first toward last by step and yields last itself as the final value.
 */
package ranges

import java.util.NoSuchElementException

class IntRangeIterator(first: Int, last: Int, val step: Int) : IntIterator() {
    val last = last
    var hasMore = if (step > 0) first <= last else first >= last
    var next = if (hasMore) first else last

    override fun hasNext() : Boolean {
        return hasMore
    }

    override fun nextInt() : Int {
        val value = next
        // Stopping relies on next landing exactly on last: first 0, last 6, step 2 yields 0, 2, 4,
        // 6, and a further call throws.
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

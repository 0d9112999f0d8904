package ranges

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class IntRangeIteratorTest {
    @Test
    fun stepsUpAndDownToLast() {
        assertEquals(listOf(1, 4, 7), IntRangeIterator(1, 7, 3).asSequence().toList())
        assertEquals(listOf(5, 3, 1), IntRangeIterator(5, 1, -2).asSequence().toList())
    }

    @Test(expected = NoSuchElementException::class)
    fun emptyRangeThrowsOnFirstNext() {
        val iterator = IntRangeIterator(3, 1, 1)
        assertFalse(iterator.hasNext())
        iterator.nextInt()
    }
}

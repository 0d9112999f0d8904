package io.text

import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.StringReader

class TextReadersTest {
    @Test
    fun readsLinesAndText() {
        assertEquals(listOf("first", "", "third"), StringReader("first\n\nthird\n").readLines())
        assertEquals("a\r\nb", StringReader("a\r\nb").readText())
    }
}

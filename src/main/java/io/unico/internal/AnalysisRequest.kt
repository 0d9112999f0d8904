package io.unico.internal

// Halves the value; null once the half is no longer positive
private object analyzeBitmap : (Any?) -> Int? {
    override fun invoke(p0: Any?) = halfOrNull((p0 as Number).toInt())
    private fun halfOrNull(it: Int): Int? = (it / 2).takeIf { h -> h > 0 }
}

package io.unico.sdk.capture

/** Three texts that a capture event keeps of each metadata it was given. */
class TextRecord(private val firstText: String, private val secondText: String, private val thirdText: String) {
    fun firstText(): String = firstText
    fun secondText(): String = secondText
    fun thirdText(): String = thirdText
}

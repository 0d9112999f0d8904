package io.unico.sdk.capture

/** The person whose data [DefaultPersonInfoProvider] hands on. */
interface Person {
    fun birthCity(): String?

    fun birthCountry(): String?

    fun birthDate(): String?

    fun birthState(): String?

    fun taxId(): String?

    fun lastName(): String?

    companion object {
        /** The indirect getter that callers reach: the person's birth state. */
        @JvmStatic
        fun dispatch(arguments: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            (arguments[0] as Person).birthState()
    }
}

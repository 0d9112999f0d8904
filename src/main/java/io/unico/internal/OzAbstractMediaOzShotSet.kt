package io.unico.internal

/** The entries that the rules' positive and negative lists name; no file names any, so it has none. */
enum class OzAbstractMediaOzShotSet {
    ;

    fun serialName(): String = name
}

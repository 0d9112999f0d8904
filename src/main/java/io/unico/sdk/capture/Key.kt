package io.unico.sdk.capture

/** The keys under which values are published to each listener. */
enum class Key(val value: String) {
    PENDING("pending"),
    ITEMS("items")
}

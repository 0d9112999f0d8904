package io.unico.liveness.sdk.core.model

/** A gesture that the liveness screen asks of the user. */
enum class OzAction {
    Smile,
    EyeBlink,
    HeadUp,
    HeadDown,
    HeadLeft,
    HeadRight,
    Scan,
    OneShot,
    Blank,
}

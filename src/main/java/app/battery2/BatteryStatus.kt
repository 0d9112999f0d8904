package app.battery2

/**
 * How the battery is being charged; NONE when it is not charging.
 */
enum class BatteryStatus(val label: String) {
    NONE("none"),
    USB("usb"),
    AC("ac"),
    WIRELESS("wireless")
}

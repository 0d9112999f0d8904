package shared

/** A flag that the capture listeners set when a capture ends (true on success, false on error). */
class FlagHolder {
    @JvmField
    var value: Boolean = false
}

package io.unico.sdk.capture

/** What the device integrity checks found; each answer is null where that check didn't run. */
class IntegrityReport(
    private val rooted: Boolean?,
    private val emulator: Boolean?,
    private val debuggable: Boolean?,
    private val hooked: Boolean?,
    private val developerModeEnabled: Boolean?,
    private val tampered: Boolean?,
    private val adbEnabled: Boolean?
) {
    fun isRooted(): Boolean? = rooted

    fun isEmulator(): Boolean? = emulator

    fun isDebuggable(): Boolean? = debuggable

    fun isHooked(): Boolean? = hooked

    fun isDeveloperModeEnabled(): Boolean? = developerModeEnabled

    fun isAdbEnabled(): Boolean? = adbEnabled

    companion object {
        /** Reads whether the [IntegrityReport] in args[0] found the app tampered with. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, negatedKey: Int, identityHash: Int): Any? =
            (args[0] as IntegrityReport).tampered
    }
}

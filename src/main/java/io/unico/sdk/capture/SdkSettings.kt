package io.unico.sdk.capture

/** The SDK's settings that [SdkSettingsReader] reads; [dispatch] gives the value it looks up by a key pair. */
class SdkSettings(
    @JvmField val mobileSdkAppId: String?,
    private val settingValue: String?,
    private val dispatchedValue: String?,
) {
    fun readSettingValue(): String? = settingValue

    companion object {
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, salt: Int): Any? =
            (args[0] as SdkSettings).dispatchedValue
    }
}

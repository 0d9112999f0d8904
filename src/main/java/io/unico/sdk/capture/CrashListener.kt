package io.unico.sdk.capture

/** Told when [CrashHandler] is installed and of each crash that it reports. */
interface CrashListener {
    fun onCrash(event: ErrorReport)

    fun onInstall()
}

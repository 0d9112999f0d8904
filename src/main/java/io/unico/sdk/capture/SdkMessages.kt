package io.unico.sdk.capture

/** Messages of the exceptions that the public API throws at the host. */
object SdkMessages {
    @JvmField
    val common = Common()

    class Common {
        fun missingListenerMessage(): String = "The context given to AcessoBio must implement AcessoBioListener"
    }
}

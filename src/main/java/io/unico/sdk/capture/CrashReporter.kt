package io.unico.sdk.capture

class CrashReporter {
    companion object {
        private val SDK_PACKAGES = listOf("io.unico.", "com.privora.acessobio_android.")

        /** A crash is the SDK's to report when its stack passes through the SDK's own classes. */
        @JvmStatic
        fun shouldReport(throwable: Throwable): Boolean =
            generateSequence(throwable) { it.cause }.any { error ->
                error.stackTrace.any { frame -> SDK_PACKAGES.any { frame.className.startsWith(it) } }
            }
    }
}

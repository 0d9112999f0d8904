/*
 * Supplies an onReceiveContent by passing a new CaptureModule, two fixed ints and the truncated
 * current time to CaptureModule.dispatchInfo, then casting the result to
 * addExtraDataToAccessibilityNodeInfo.
 */
package io.unico.sdk.capture

internal object ReceiveContentProvider : () -> onReceiveContent {
    override fun invoke(): onReceiveContent {
        return create()
    }

    fun create(): onReceiveContent {
        return CaptureModule.dispatchInfo(
                arrayOf<Any?>(CaptureModule()),
                -165910132,
                165910132,
                System.currentTimeMillis().toInt()
        ) as addExtraDataToAccessibilityNodeInfo
    }
}

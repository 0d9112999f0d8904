package io.unico.sdk.capture

internal object ReceiveContentProvider : () -> ContentReceiver {
    override fun invoke(): ContentReceiver {
        return create()
    }

    fun create(): ContentReceiver {
        return CaptureModule.dispatch(
                arrayOf<Any?>(CaptureModule),
                -165910132,
                165910132,
                System.currentTimeMillis().toInt()
        ) as DefaultContentReceiver
    }
}

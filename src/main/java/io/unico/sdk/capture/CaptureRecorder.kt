package io.unico.sdk.capture

/** Records what a capture shows; [CaptureRecorderHolder] holds the one in use. */
interface CaptureRecorder {
    fun recordFrame(frame: RecordedFrame): Boolean

    fun recordText(text: RecordedText): Boolean

    fun recordStyle(style: RecordedStyle): Boolean

    fun recordSize(size: RecordedSize): Boolean

    fun recordValue(value: String?): Boolean

    fun isActive(): Boolean

    fun lastValue(): String?

    fun reset()

    fun sessionId(): String?

    fun recordTransform(transform: RecordedTransform): Boolean

    fun describe(availability: AvailabilityInfo, value: String?, transform: TransformInfo?): String?

    fun recordCanvas(canvas: RecordedCanvas): Boolean

    fun isFinished(): Boolean
}

/*
 * Keeps one process-wide CaptureRecorder and forwards each static call to it. Until initialize has
 * stored a recorder, recordFrame returns false and every other call returns null or does nothing.
 * The @Volatile field lets a thread see a recorder that another thread stored.
 */
package io.unico.sdk.capture

object CaptureRecorderHolder {
    @Volatile
    private var recorder: CaptureRecorder? =
        null

    @JvmStatic
    fun recordFrame(frame: RecordedFrame): Boolean =
        recorder?.recordFrame(frame) ?: false

    @JvmStatic
    fun recordText(text: RecordedText): Boolean? =
        recorder?.recordText(text)
    @JvmStatic
    fun recordStyle(style: RecordedStyle): Boolean? =
        recorder?.recordStyle(style)

    fun initialize(factory: CaptureRecorderFactory): CaptureRecorder {
        // Double-checked locking: once the recorder is set, the unlocked read skips the lock, and
        // the second read inside synchronized makes factory.create() run at most once; factories
        // passed to later calls are ignored.
        return recorder ?: synchronized(this) {
            recorder ?: factory.create().also {
                recorder = it
            }
        }
    }

    @JvmStatic
    fun recordSize(size: RecordedSize): Boolean? =
        recorder?.recordSize(size)
    @JvmStatic
    fun recordValue(value: String?): Boolean? =
        recorder?.recordValue(value)

    @JvmStatic
    fun isActive(): Boolean? =
        recorder?.isActive()
    @JvmStatic
    fun lastValue(): String? =
        recorder?.lastValue()

    @JvmStatic
    fun reset() {
        recorder?.reset()
    }

    @JvmStatic
    fun sessionId(): String? =
        recorder?.sessionId()
    @JvmStatic
    fun recordTransform(transform: RecordedTransform): Boolean? =
        recorder?.recordTransform(transform)
    @JvmStatic
    fun describe(
        availability: AvailabilityInfo,
        value: String?,
        transform: TransformInfo? = null
    ): String? {
        return recorder?.describe(
            availability,
            value,
            transform
        )
    }

    @JvmStatic
    fun recordCanvas(canvas: RecordedCanvas): Boolean? =
        recorder?.recordCanvas(canvas)
    @JvmStatic
    fun isFinished(): Boolean? =
        recorder?.isFinished()
}

/*
 * Records camera frames into MP4 files with hardware video encoders and passes each frame to a
 * frame callback. FrameRecorder owns a YUV ImageReader whose listener runs on a dedicated
 * HandlerThread. Each image is wrapped as a CameraFrame, handed to onFrame, then pushed under a
 * shared lock to every EncoderSession in sessions. A session configures and starts a MediaCodec,
 * registers itself in that list, and runs a drain thread that opens a MediaMuxer at the first
 * encoded sample and writes samples until interrupted. The companion object picks encoder names
 * per device model and holds the string decoders, which resolve their helper methods reflectively
 * and cache them in ReflectionCache.methods.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.media.Image
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.customization.OzConfig
import java.io.File
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.Locale
import kotlin.concurrent.thread
import io.unico.sdk.capture.ReflectionCache
import io.unico.internal.IndexHolder as LongStreamState
import io.unico.internal.KeyedDecodeCursor as KeyedStreamState
import io.unico.internal.KeyedDecoderState as StreamState
import io.unico.internal.ImageFrame as CameraFrame
import io.unico.internal.PlaneCopyUtils as YuvConverter
import io.unico.internal.SdkLogger as DebugLog

/**
 * Receives camera frames through an [ImageReader] (or [processImage]), hands each frame to [onFrame]
 * and feeds it to every running [EncoderSession].
 */
internal class FrameRecorder(
    private val width: Int,
    private val height: Int,
    private val config: OzConfig,
    listenForImages: Boolean,
    private val onFrame: ((CameraFrame) -> Unit)
) {

    /**
     * Records whether the ImageReader listener and handler thread were set up; when false, frames
     * arrive only through processImage.
     */
    private val listensForImages = listenForImages
    /**
     * Background thread whose Looper runs the ImageReader listener; it is started only when images
     * are listened for, and release quits it. Its name is produced by decodeBlocks when the
     * recorder is constructed.
     */
    private val handlerThread = HandlerThread(
        decodeBlocks(intArrayOf(), (ViewConfiguration.getJumpTapTimeout() shr 16) + 12).intern()
    )

    /**
     * Holds at most two images at once, as set by the last argument; because the listener uses
     * acquireLatestImage, which discards older queued images, frames that arrive while encoding
     * lags are dropped rather than queued.
     */
    private val imageReader: ImageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2)

    /**
     * Guards sessions: both frame paths iterate the list while holding this lock, and sessions add
     * and remove themselves under it, so no session is added or removed while a frame is being
     * fanned out.
     */
    private val lock = Any()

    /**
     * Running encoder sessions; a session is in this list from the end of its init until stop or
     * release removes it, and only sessions in this list receive frames.
     */
    private val sessions: MutableList<EncoderSession> = ArrayList()

    /**
     * Wiring happens only when listenForImages is true; otherwise the thread is never started and
     * the reader has no listener, so rendered frames go nowhere.
     */
    init {
        if (listenForImages) {
            handlerThread.start()
            // Created once and passed to every frame the listener builds; all of those frames are
            // built one after another on the handler thread's Looper.
            val buffers = CameraFrame.BufferCache()
            imageReader.setOnImageAvailableListener({ reader ->
                val image = reader.acquireLatestImage()
                if (image != null) {
                    val frame = CameraFrame(image, config, buffers)
                    onFrame(frame)
                    // onFrame runs before the lock is taken, so a slow callback delays encoding of
                    // this frame but does not block sessions from registering or stopping
                    // meanwhile.
                    synchronized(lock) {
                        for (session in sessions)
                            session.encode(frame)
                    }
                    // Closing returns the image to the reader, freeing one of its two slots; it
                    // happens only after onFrame and every session's encode have returned.
                    image.close()
                }
            }, Handler(handlerThread.looper))
        }
    }

    /**
     * Surface for the camera to render into; frames drawn here reach onFrame and the sessions only
     * when listenForImages was true.
     */
    fun inputSurface(): Surface = imageReader.surface

    /**
     * Entry point for callers that supply Image objects themselves: it runs on the caller's
     * thread, builds the frame without the listener's BufferCache, and does not close the image,
     * which stays owned by the caller.
     */
    fun processImage(image: Image) {
        val frame = CameraFrame(image, config)
        onFrame(frame)
        synchronized(lock) {
            for (session in sessions)
                session.encode(frame)
        }
    }

    /**
     * Stops every session, then closes the reader and quits the handler thread, so each drain
     * thread has finished and each codec is released before the frame source goes away.
     */
    fun release() {
        synchronized(lock) {
            // Iterates a snapshot because each stop call removes its session from sessions; stop
            // takes lock again on the same thread, which synchronized allows because the monitor
            // is reentrant.
            val iterator = sessions.toList().iterator()
            while (iterator.hasNext()) {
                iterator.next().stop()
            }
        }
        // A failing close is swallowed so the handler thread is still quit.
        runCatching {
            imageReader.close()
        }
        // HandlerThread.quit ends the Looper and discards pending messages, so no listener call
        // runs after this returns from the queue's point of view.
        handlerThread.quit()
    }

    /**
     * Constructing the EncoderSession configures and starts the codec, registers it for frames and
     * launches the drain thread, so recording is running when this returns. Setup failures throw
     * out of this call; only errors from encode and the drain thread reach handler.
     */
    fun startRecording(
        file: File,
        optionalFormatValue: Int,
        formatValue: Int,
        orientationHint: Int?,
        handler: ErrorHandler
    ): Recording = EncoderSession(file, optionalFormatValue, formatValue, orientationHint, handler)

    /**
     * Handle returned to callers; only the first stop call on a session has any effect.
     */
    interface Recording {
        fun stop()
    }

    /** Encodes the frames it receives and muxes the encoder output into [file] on its own thread. */
    inner class EncoderSession(
        file: File,
        optionalFormatValue: Int,
        formatValue: Int,
        orientationHint: Int?,
        private val errorHandler: ErrorHandler
    ) : Recording, ErrorHandler {

        private val codec: MediaCodec
        /**
         * True when the codec accepted the format with the value 21 set in the optimizeSemiPlanar
         * branch; encode then copies raw frame bytes into the input ByteBuffer instead of writing
         * into an input Image.
         */
        private val usesSemiPlanar: Boolean
        /**
         * Thread that pulls encoded output; stop interrupts and joins it before the codec is
         * stopped and released.
         */
        private val drainThread: Thread

        /**
         * Called from encode on whichever thread delivers frames and from the drain thread, so
         * errorHandler may run on either; the error is then logged with a decoded message.
         */
        override fun onError(e: Throwable) {
            errorHandler.onError(e)
            DebugLog.log(
                decodeGrid(
                    48 - View.MeasureSpec.makeMeasureSpec(0, 0),
                    (KeyEvent.getDeadChar(0, 0) + 39).toByte(),
                    ""
                ).intern(), true
            )
        }

        /**
         * The format uses the enclosing recorder's width and height; the MIME type and every key
         * name come from the companion's decoders.
         */
        init {
            val mediaFormat = MediaFormat.createVideoFormat(
                decodeKeyed("", 14010 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).intern(),
                width, height
            )
            // The first integer entry is set only for positive values, so zero or a negative
            // optionalFormatValue leaves that key out of the format.
            if (optionalFormatValue > 0)
                mediaFormat.setInteger(
                    decodeKeyed("", 4259 - ExpandableListView.getPackedPositionGroup(0L)).intern(),
                    optionalFormatValue
                )
            mediaFormat.setInteger(
                decodeKeyed("", (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 60413).intern(),
                formatValue
            )
            // This key is always set to -1, whatever the arguments.
            mediaFormat.setInteger(
                decodeGrid(
                    SystemClock.elapsedRealtime().compareTo(0L) + 15,
                    (24 - Process.getGidForName("")).toByte(),
                    ""
                ).intern(),
                -1
            )
            // Preferred encoders win only if they appear in availableEncoders; intersect keeps the
            // order of availableEncoders, so with several matches the one listed first by
            // MediaCodecList is chosen. Example: available [a, b, c] and preferred {c, b} give b.
            val name = availableEncoders.intersect(preferredEncoders(config)).firstOrNull()
            // Without a preferred match, the first regular encoder that is not banned and supports
            // the format's MIME type is used; first throws NoSuchElementException when none
            // qualifies, failing the constructor. The name is stored in the shared companion
            // field, so the most recent session decides its value.
            encoderName = name ?: MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.first {
                it.isEncoder && it.name !in config.encodersBanned &&
                    mediaFormat.getString(MediaFormat.KEY_MIME) in it.supportedTypes
            }.name
            // createByCodecName throws out of the constructor when the named codec cannot be
            // created; nothing has been registered in sessions at that point.
            codec = MediaCodec.createByCodecName(encoderName!!)
            // With optimizeSemiPlanar set, configuration is tried with 21 first; a CodecException
            // from either branch falls back to configuring with 2135033992, and usesSemiPlanar
            // records which configuration succeeded.
            usesSemiPlanar = try {
                if (config.optimizeSemiPlanar) {
                    mediaFormat.setInteger(
                        decodeKeyed("", KeyEvent.keyCodeFromString("") + 42257).intern(),
                        21
                    )
                    // No surface is passed and CONFIGURE_FLAG_ENCODE makes this an encoder, so
                    // input arrives through the buffers or input images filled in encode.
                    codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    true
                } else {
                    mediaFormat.setInteger(
                        decodeKeyed("", View.getDefaultSize(0, 0) + 42257).intern(),
                        2135033992
                    )
                    codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                    false
                }
            } catch (th: MediaCodec.CodecException) {
                // A failure of this second configure is not caught and propagates out of the
                // constructor.
                mediaFormat.setInteger(
                    decodeKeyed("", MotionEvent.axisFromString("") + 42258).intern(),
                    2135033992
                )
                codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                false
            }
            // The session joins sessions only after start, so the frame paths never call encode on
            // an unstarted codec.
            codec.start()
            synchronized(lock) {
                sessions.add(this)
            }

            // Drain loop: dequeueOutputBuffer waits at most 10 microseconds, so the interrupt flag
            // is rechecked often; Thread.interrupted clears the flag as it reads it.
            drainThread = thread(
                name = decodeKeyed("", 46307 - (ViewConfiguration.getWindowTouchSlop() shr 8)).intern()
            ) {
                val bufferInfo = MediaCodec.BufferInfo()
                // Null until the first data buffer; pairs the muxer with the index of its single
                // video track.
                var mediaMuxerSession: Pair<MediaMuxer, Int>? = null
                try {
                    while (!Thread.interrupted()) {
                        val dequeueOutputBuffer = codec.dequeueOutputBuffer(bufferInfo, 10L)
                        // Negative results such as try-again or output-format-changed are ignored
                        // and the loop simply polls again.
                        if (dequeueOutputBuffer >= 0) {
                            try {
                                val flags = bufferInfo.flags
                                // Codec-config and end-of-stream buffers are released without
                                // being written to the file.
                                if ((flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 &&
                                    (flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0
                                ) {
                                    // The muxer is created at the first real data buffer, so no
                                    // file is created by this code when the codec never produces
                                    // data, for example when the session is stopped before any
                                    // frame was encoded.
                                    if (mediaMuxerSession == null) {
                                        val muxer = MediaMuxer(file.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                                        // The orientation hint is applied before muxer.start, as
                                        // MediaMuxer requires.
                                        if (orientationHint != null) {
                                            muxer.setOrientationHint(orientationHint)
                                        }
                                        // codec.outputFormat is read only after the encoder has
                                        // emitted data, and the track must be added before
                                        // muxer.start.
                                        val addTrack = muxer.addTrack(codec.outputFormat)
                                        muxer.start()
                                        mediaMuxerSession = Pair(muxer, addTrack)
                                    }
                                    val (mediaMuxer, trackIndex) = mediaMuxerSession
                                    mediaMuxer.writeSampleData(
                                        trackIndex, codec.getOutputBuffer(dequeueOutputBuffer)!!, bufferInfo
                                    )
                                }
                            } finally {
                                // Every dequeued buffer is returned in finally, even when muxer
                                // setup or writing throws, so the codec gets its output buffers
                                // back.
                                codec.releaseOutputBuffer(dequeueOutputBuffer, false)
                            }
                        }
                    }
                } catch (th: Exception) {
                    // Any failure ends the loop and is reported through onError; the muxer is
                    // still stopped and released below.
                    this.onError(th)
                }
                // stop and release are wrapped separately so a failing stop still lets release
                // run.
                if (mediaMuxerSession != null) {
                    val muxer = mediaMuxerSession.first
                    runCatching {
                        muxer.stop()
                    }
                    runCatching {
                        muxer.release()
                    }
                }
            }
        }

        /**
         * Called under lock from the frame paths; it waits at most 10 microseconds for an input
         * buffer and drops the frame when none is free, so a busy encoder loses frames instead of
         * stalling the caller.
         */
        fun encode(frame: CameraFrame) {
            try {
                val dequeueInputBuffer = codec.dequeueInputBuffer(10L)
                if (dequeueInputBuffer < 0) {
                    return
                }
                // Image path for the fallback configuration: frame.writeTo fills the codec's input
                // Image, and the queued size is width*height*3/2 from the buffer's position, so
                // 1280x720 queues 1382400 bytes.
                if (!usesSemiPlanar) {
                    val position = codec.getInputBuffer(dequeueInputBuffer)!!.position()
                    val image = codec.getInputImage(dequeueInputBuffer)
                    // A null input image is queued as an empty buffer with the frame's timestamp,
                    // so the slot goes back to the codec instead of being held.
                    if (image == null) {
                        codec.queueInputBuffer(dequeueInputBuffer, 0, 0, frame.timestampMicros, 0)
                        return
                    }
                    frame.writeTo(image)
                    val size = frame.width() * frame.height() * 3 / 2
                    codec.queueInputBuffer(dequeueInputBuffer, position, size, frame.timestampMicros, 0)
                    return
                }
                // Byte path for the semi-planar configuration: the frame's bytes go straight into
                // the input ByteBuffer, and data.size bytes are queued from the buffer's starting
                // position.
                val inputBuffer = codec.getInputBuffer(dequeueInputBuffer)!!
                val position = inputBuffer.position()
                val data = frame.bytes
                // For NV21 frames the first two thirds are written as-is, and
                // YuvConverter.copyPlaneFromBuffer gets offset data.size*2/3 and count
                // data.size/6; with 460800 bytes that is 307200 bytes put directly, then offset
                // 307200 and count 76800.
                if (frame.isNv21) {
                    inputBuffer.put(data, 0, data.size * 2 / 3)
                    YuvConverter.copyPlaneFromBuffer(inputBuffer, data, data.size * 2 / 3, data.size / 6)
                } else inputBuffer.put(data)
                codec.queueInputBuffer(dequeueInputBuffer, position, data.size, frame.timestampMicros, 0)
            } catch (th: Exception) {
                onError(th)
            }
        }

        /**
         * Only the call that actually removes the session tears it down, so repeated stop calls,
         * or stop after release, do nothing.
         */
        override fun stop() {
            val remove = synchronized(lock) {
                sessions.remove(this)
            }
            if (remove) {
                // The drain thread is interrupted and joined before codec.stop and release, so it
                // is no longer dequeuing when the codec goes away; join blocks the caller until
                // the muxer has been stopped and released.
                drainThread.interrupt()
                drainThread.join()
                runCatching {
                    codec.stop()
                }
                runCatching {
                    codec.release()
                }
            }
        }
    }

    /**
     * Shared by all FrameRecorder instances: availableEncoders is computed once when the companion
     * is initialized, and encoderName is overwritten by each new session.
     */
    companion object Encoders {

        // Keys of the string decoders used by FrameRecorder itself.
        private val methodNameBytes = byteArrayOf()
        private val blockKey = intArrayOf()
        /**
         * streamKey, streamSeed and streamChar are each XORed with the same 64-bit constant inside
         * decodeStream and then mixed into every output character.
         */
        private val streamKey = 1858022572277248922L
        private val streamSeed = 1832792986
        private val streamChar = '\ua170'

        /**
         * Decoded once, during companion initialization.
         */
        private val tag = decodeStream(
            Color.alpha(0).toChar(), "", -75437733 - Color.rgb(0, 0, 0), "", ""
        ).intern()

        // Keys of the string decoders used by the encoder selection.
        private val secondaryNameBytes = byteArrayOf()
        private val longTable = charArrayOf()
        /**
         * Passed to the loaded helper for every character decodeLongTable produces.
         */
        private val longTableKey = -7858242406961890246L
        /**
         * Used by decodeSecondaryStream in the way streamKey is used by decodeStream.
         */
        private val secondaryStreamKey = 1858022572277248922L
        private val secondaryStreamSeed = 1832792986
        private val secondaryStreamChar = '\uf734'

        // Keys of the string decoders used by EncoderSession.
        private val sessionNameBytes = byteArrayOf()
        /**
         * XORed with another constant and applied by decodeKeyed to each mapped value.
         */
        private val sessionKey = -5860307379879598542L
        private val sessionGrid = charArrayOf()
        /**
         * Its mapped code becomes the number of grid columns in decodeGrid.
         */
        private val sessionGridChar = '\u2e24'

        /**
         * Names of every regular encoder on the device in MediaCodecList order; computed once, so
         * it stays fixed for the life of the process.
         */
        val availableEncoders: List<String> = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            .asSequence()
            .filter { it.isEncoder }
            .map { it.name }
            .toList()

        /**
         * Name of the encoder chosen by the most recent EncoderSession; it is an empty string
         * until a session is created.
         */
        var encoderName: String? = ""

        // Encoders to prefer on this device model, without the ones banned by the configuration.
        private fun preferredEncoders(config: OzConfig): Set<String> {
            // Locale.ROOT keeps the upper-casing independent of the device language; the when
            // branches match on hashCode first and then compare the full string, so a hash
            // collision alone cannot select a branch.
            val model = Build.MODEL.uppercase(Locale.ROOT)
            // isListedModel is true when the model equals the string decoded for its hash branch
            // or the further string after the when; either case yields an empty preferred set.
            val isListedModel = when (model.hashCode()) {
                -399161842 -> {
                    val maxVolume = AudioTrack.getMaxVolume()
                    model == decodeLongTable(
                        ((if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1) + 61796).toChar(),
                        8 - View.combineMeasuredStates(0, 0),
                        Color.green(0) + 8
                    ).intern()
                }
                -399161840 -> {
                    val seed = (62563 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    model == decodeLongTable(
                        seed,
                        (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1) + 7,
                        TextUtils.getOffsetBefore("", 0)
                    ).intern()
                }
                -398985016 -> {
                    val seed = (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                    val length = 7 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)
                    val minVolume = AudioTrack.getMinVolume()
                    model == decodeLongTable(
                        seed,
                        length,
                        (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1) + 16
                    ).intern()
                }
                else -> false
            } || model == decodeSecondaryStream(
                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(), "",
                1 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L), "", ""
            ).intern()

            // Decision order: a listed model gets no preference, a model matching either regular
            // expression gets none, one exact model gets one specific encoder, and every other
            // model gets one default encoder name.
            val encoders: Set<String> = if (isListedModel) {
                emptySet()
            } else {
                val firstPattern = decodeSecondaryStream(
                    (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(), "",
                    TextUtils.indexOf("", '0', 0, 0) + 1, "", ""
                ).intern()
                // The second pattern is decoded and tried only when the first one does not match.
                val matchesPattern = if (Regex(firstPattern).matches(model)) {
                    true
                } else {
                    val secondPattern = decodeSecondaryStream(
                        ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toChar(), "",
                        AndroidCharacter.getMirror('0').code - 48, "", ""
                    ).intern()
                    Regex(secondPattern).matches(model)
                }
                if (matchesPattern) {
                    emptySet()
                } else if (model == decodeLongTable(
                        (SystemClock.uptimeMillis().compareTo(0L) - 1).toChar(),
                        7 - (KeyEvent.getMaxKeyCode() shr 16),
                        24 - Color.argb(0, 0, 0, 0)
                    ).intern()
                ) {
                    setOf(
                        decodeLongTable(
                            (11029 - KeyEvent.normalizeMetaState(0)).toChar(),
                            26 - TextUtils.getOffsetAfter("", 0),
                            31 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
                        ).intern()
                    )
                } else {
                    setOf(
                        decodeSecondaryStream(
                            TextUtils.getOffsetBefore("", 0).toChar(), "",
                            Process.getElapsedCpuTime().compareTo(0L) - 1, "", ""
                        ).intern()
                    )
                }
            }
            // Banned encoders are removed last, so a ban overrides a preference; an empty result
            // makes EncoderSession fall back to the first suitable encoder.
            return encoders - config.encodersBanned
        }

        // Decodes a string stored as pairs of 32-bit words with a 16-round Feistel network.
        private fun decodeBlocks(data: IntArray, length: Int): String {
            // state carries the left and right halves and the word index between this loop and the
            // loaded helpers; block holds the four chars of one 64-bit block.
            val state = BlockState()
            val block = CharArray(4)
            // Two output chars per input word, since each 32-bit word splits into a high and a low
            // 16-bit char; length trims the result at the end.
            val out = CharArray(data.size * 2)
            val sizedKey = IntArray(blockKey.size)
            // Both passes map blockKey through the same cached helper; only the second pass's
            // values are copied into roundKeys.
            for (i in blockKey.indices) {
                val value = blockKey[i]
                sizedKey[i] = try {
                    // Pattern of every helper call below: look the Method up in
                    // ReflectionCache.methods by a fixed integer key; on a miss, load the class
                    // through ReflectionCache.loadClass, resolve the method and store it.
                    // Exceptions are rethrown as their cause when one exists, so an
                    // InvocationTargetException surfaces as the helper's own exception.
                    val cache = ReflectionCache.methods
                    var method = cache[1923097960]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 36526).toChar(),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 100,
                            KeyEvent.getDeadChar(0, 0) + 34
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache[1923097960] = method
                    }
                    (method as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val roundKeys = IntArray(sizedKey.size)
            val mappedKey = IntArray(blockKey.size)
            for (i in blockKey.indices) {
                val value = blockKey[i]
                mappedKey[i] = try {
                    val cache = ReflectionCache.methods
                    var method = cache[1923097960]
                    if (method == null) {
                        val distance = PointF.length(0.0f, 0.0f)
                        val seed = ((if (distance > 0f) 1 else if (distance == 0f) 0 else -1) + 36526).toChar()
                        val classId = KeyEvent.normalizeMetaState(0) + 100
                        val friction = ViewConfiguration.getScrollFriction()
                        method = (ReflectionCache.loadClass(
                            seed,
                            classId,
                            (if (friction > 0f) 1 else if (friction == 0f) 0 else -1) + 33
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache[1923097960] = method
                    }
                    (method as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // roundKeys needs at least 18 entries, because the rounds read indices 0 to 15 and the
            // final step reads 16 and 17.
            System.arraycopy(mappedKey, 0, roundKeys, 0, sizedKey.size)
            state.index = 0
            // Each block reads data[index] and data[index + 1], so data.size is expected to be
            // even; the loop body moves state.index only through the helper invoked at the end of
            // each block.
            while (state.index < data.size) {
                val position = state.index
                val word = data[position]
                val c0 = (word shr 16).toChar()
                block[0] = c0
                val c1 = word.toChar()
                block[1] = c1
                val c2 = (data[position + 1] shr 16).toChar()
                block[2] = c2
                val c3 = data[position + 1].toChar()
                block[3] = c3
                // Each word holds two chars, high half first, so recombining them gives back the
                // same 32-bit left and right halves.
                state.left = (c0.code shl 16) + c1.code
                state.right = (c2.code shl 16) + c3.code
                // The key schedule is reversed before the rounds and reversed back after the
                // block, so every block runs with the reversed order and roundKeys is restored
                // between blocks.
                BlockState.reverseKey(roundKeys)
                // Each of the 16 rounds XORs left with its round key, mixes it, lets the helper
                // combine the mix with state, then swaps the halves.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockState.round(state.left)
                    val next = try {
                        val cache = ReflectionCache.methods
                        var method = cache[1053420058]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "").toChar(),
                                771 - Color.blue(0),
                                ((Process.getThreadPriority(0) + 20) shr 6) + 52
                            ) as Class<*>
                            method = type.getMethod(
                                decodeName(0, 0, 0),
                                Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                            )
                            cache[1053420058] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                // After the rounds the halves are swapped back and combined with roundKeys[16] and
                // roundKeys[17].
                val left = state.left
                val right = state.right
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockState.reverseKey(roundKeys)
                // Word index i maps to char index 2i, so the block at words 4 and 5 fills chars 8
                // to 11.
                val offset = state.index
                out[offset * 2] = block[0]
                out[offset * 2 + 1] = block[1]
                out[offset * 2 + 2] = block[2]
                out[offset * 2 + 3] = block[3]
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[963877930]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val seed = ((if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1) - 1).toChar()
                        val opacity = Drawable.resolveOpacity(0, 0)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = (ReflectionCache.loadClass(
                            seed,
                            opacity,
                            33 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[963877930] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept; length must not exceed data.size * 2.
            return String(out, 0, length)
        }

        // Decodes a string with a key stream that is updated through loaded helpers.
        private fun decodeStream(seed: Char, text: String, shift: Int, table: String, key: String): String {
            val keyChars = key.toCharArray()
            val tableChars = table.toCharArray()
            val textChars = text.toCharArray()
            val state = StreamState()
            val mixedKey = CharArray(keyChars.size)
            val mixedTable = CharArray(tableChars.size)
            System.arraycopy(keyChars, 0, mixedKey, 0, keyChars.size)
            System.arraycopy(tableChars, 0, mixedTable, 0, tableChars.size)
            // The seed is XORed into the first key char and shift is added to the third table char
            // before decoding, so key needs at least one char and table at least three.
            mixedKey[0] = (mixedKey[0].code xor seed.code).toChar()
            mixedTable[2] = (mixedTable[2].code + shift).toChar()
            val out = CharArray(textChars.size)
            state.index = 0
            while (state.index < textChars.size) {
                // readIndex and writeIndex come from helpers that read state; both index
                // mixedTable, and writeIndex also indexes mixedKey, so they must fall inside those
                // arrays.
                val readIndex = try {
                    val cache = ReflectionCache.methods
                    var method = cache[428235435]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L).toChar(),
                            (ViewConfiguration.getScrollBarSize() shr 8) + 2247,
                            50 - (ViewConfiguration.getTapTimeout() shr 16)
                        ) as Class<*>
                        method = type.getMethod(
                            decodeName(0, 0, (-methodNameBytes[2]).toByte().toShort()),
                            Any::class.java
                        )
                        cache[428235435] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val writeIndex = try {
                    val cache = ReflectionCache.methods
                    var method = cache[-1711647489]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            (TextUtils.indexOf("", "") + 43197).toChar(),
                            309 - TextUtils.getOffsetAfter("", 0),
                            32 - View.resolveSize(0, 0)
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[-1711647489] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key char is picked by position modulo 4 and multiplied by 32718; at position
                // 6 it uses mixedKey[2], so key needs at least four chars.
                val product = mixedKey[state.index % 4].code * 32718
                val current = mixedTable[readIndex]
                // This helper updates state from product and the current table char; its result is
                // read back through state.value below.
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[-990976189]
                    if (method == null) {
                        val seedChar = (46516 - TextUtils.indexOf("", "", 0, 0)).toChar()
                        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val minVolume = AudioTrack.getMinVolume()
                        val type = ReflectionCache.loadClass(
                            seedChar,
                            2442 - keyTimeout.compareTo(0L),
                            (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1) + 38
                        ) as Class<*>
                        method = type.getMethod(
                            decodeName(0, 0, 0x31),
                            Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        cache[-990976189] = method
                    }
                    (method as Method).invoke(null, state, product, current.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val swapProduct = mixedKey[writeIndex].code * 32718
                val swapCurrent = mixedTable[readIndex]
                val replacement = try {
                    val cache = ReflectionCache.methods
                    var method = cache[-472419909]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ExpandableListView.getPackedPositionChild(0L) + 39441).toChar(),
                            Color.alpha(0) + 2035,
                            83 - AndroidCharacter.getMirror('0').code
                        ) as Class<*>
                        method = type.getMethod(
                            decodeName(0, 0, 0x33),
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        cache[-472419909] = method
                    }
                    (method as Method).invoke(null, swapProduct, swapCurrent.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Table and key are rewritten at every step, so each output char depends on all
                // earlier steps and decoding must run strictly in order.
                mixedTable[writeIndex] = replacement
                mixedKey[writeIndex] = state.value
                val keyChar = mixedKey[writeIndex]
                val position = state.index
                // The output char is the updated key char XOR the input char XOR the three
                // field-derived values, cut to 16 bits by toInt().toChar().
                out[position] = (
                    (keyChar.code xor textChars[position].code).toLong()
                        xor (streamKey xor 0x19c905af6d3e339aL)
                        xor (streamSeed.toLong() xor 0x19c905af6d3e339aL).toInt().toLong()
                        xor (streamChar.code.toLong() xor 0x19c905af6d3e339aL).toInt().toChar().code.toLong()
                    ).toInt().toChar()
                // The index is advanced here in the loop body, unlike the helper-driven loops in
                // decodeBlocks, decodeLongTable and decodeKeyed.
                state.index = position + 1
            }
            return String(out)
        }

        // Builds a method name from methodNameBytes.
        private fun decodeName(offset: Byte, count: Int, start: Short): String {
            // Each char after the first is the previous value minus the next byte of
            // methodNameBytes, read from index 4 - offset*4 onward; size is count*4 + 1, so count
            // 2 yields nine chars.
            val bytes = methodNameBytes
            val size = count * 4 + 1
            var position = 4 - offset * 4
            var value = start + 65
            val result = ByteArray(size)
            result[0] = value.toByte()
            for (i in 1 until size) {
                value -= bytes[position++]
                result[i] = value.toByte()
            }
            // Bytes are masked with 0xff so each becomes a char from 0 to 255 rather than a
            // negative code.
            return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
        }

        // Decodes a string from longTable through loaded helpers.
        private fun decodeLongTable(seed: Char, length: Int, offset: Int): String {
            // The first pass maps each table char and combines it with its index, longTableKey and
            // seed; the second pass turns the longs into chars. It reads longTable from offset to
            // offset + length - 1.
            val state = LongStreamState()
            val values = LongArray(length)
            state.index = 0
            // As in decodeBlocks, state.index moves only through the helper called at the end of
            // each iteration.
            while (state.index < length) {
                val position = state.index
                val tableChar = longTable[offset + position]
                val mapped = try {
                    val cache = ReflectionCache.methods
                    var method = cache[886793594]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            TextUtils.indexOf("", "").toChar(),
                            KeyEvent.normalizeMetaState(0) + 33,
                            34 - (ViewConfiguration.getScrollBarSize() shr 8)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache[886793594] = method
                    }
                    (method as Method).invoke(null, tableChar.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val index = state.index.toLong()
                values[position] = try {
                    val cache = ReflectionCache.methods
                    var method = cache[-83422514]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (49407 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            1500 - (Process.myTid() shr 22),
                            38 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(
                            decodeSecondaryName(0, 0, 0xf),
                            longType, longType, longType, Int::class.javaPrimitiveType
                        )
                        cache[-83422514] = method
                    }
                    (method as Method).invoke(null, mapped, index, longTableKey, seed.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[890162517]
                    if (method == null) {
                        val seedChar = ((ViewConfiguration.getWindowTouchSlop() shr 8) + 22860).toChar()
                        val classId = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1682
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val type = ReflectionCache.loadClass(
                            seedChar,
                            classId,
                            packedPosition.compareTo(0L) + 36
                        ) as Class<*>
                        method = type.getMethod(decodeSecondaryName(0, 0, 0x13), Any::class.java, Any::class.java)
                        cache[890162517] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Second pass: the low 16 bits of each long become one char, again stepping through
            // the helper.
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                chars[position] = values[position].toInt().toChar()
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[890162517]
                    if (method == null) {
                        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectionCache.loadClass(
                            (keyTimeout.compareTo(0L) + 22859).toChar(),
                            1682 - TextUtils.indexOf("", "", 0, 0),
                            34 - TextUtils.lastIndexOf("", '0')
                        ) as Class<*>
                        method = type.getMethod(decodeSecondaryName(0, 0, 0x13), Any::class.java, Any::class.java)
                        cache[890162517] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars)
        }

        // Same key stream decoding as decodeStream, with the keys of the encoder selection.
        private fun decodeSecondaryStream(seed: Char, text: String, shift: Int, table: String, key: String): String {
            val keyChars = key.toCharArray()
            val tableChars = table.toCharArray()
            val textChars = text.toCharArray()
            val state = StreamState()
            val mixedKey = CharArray(keyChars.size)
            val mixedTable = CharArray(tableChars.size)
            System.arraycopy(keyChars, 0, mixedKey, 0, keyChars.size)
            System.arraycopy(tableChars, 0, mixedTable, 0, tableChars.size)
            mixedKey[0] = (mixedKey[0].code xor seed.code).toChar()
            mixedTable[2] = (mixedTable[2].code + shift).toChar()
            val out = CharArray(textChars.size)
            state.index = 0
            while (state.index < textChars.size) {
                val readIndex = try {
                    val cache = ReflectionCache.methods
                    var method = cache[428235435]
                    if (method == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val minVolume = AudioTrack.getMinVolume()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = ReflectionCache.loadClass(
                            (zoomTimeout.compareTo(0L) - 1).toChar(),
                            2247 - (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1),
                            51 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1)
                        ) as Class<*>
                        // Method names here come from decodeSecondaryName while decodeStream uses
                        // decodeName, but the cache keys are shared, so whichever decoder runs
                        // first stores the Method that both then use.
                        method = type.getMethod(decodeSecondaryName(0, 0, 8), Any::class.java)
                        cache[428235435] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val writeIndex = try {
                    val cache = ReflectionCache.methods
                    var method = cache[-1711647489]
                    if (method == null) {
                        val seedChar = ((Process.myTid() shr 22) + 43197).toChar()
                        val classId = 309 - Drawable.resolveOpacity(0, 0)
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        method = (ReflectionCache.loadClass(
                            seedChar,
                            classId,
                            33 - zoomTimeout.compareTo(0L)
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[-1711647489] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val product = mixedKey[state.index % 4].code * 32718
                val current = mixedTable[readIndex]
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[-990976189]
                    if (method == null) {
                        val friction = ViewConfiguration.getScrollFriction()
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val type = ReflectionCache.loadClass(
                            (46517 - (if (friction > 0f) 1 else if (friction == 0f) 0 else -1)).toChar(),
                            2442 - zoomTimeout.compareTo(0L),
                            38 - (ViewConfiguration.getLongPressTimeout() shr 16)
                        ) as Class<*>
                        method = type.getMethod(
                            decodeSecondaryName(0, 0, 2),
                            Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        cache[-990976189] = method
                    }
                    (method as Method).invoke(null, state, product, current.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val swapProduct = mixedKey[writeIndex].code * 32718
                val swapCurrent = mixedTable[readIndex]
                val replacement = try {
                    val cache = ReflectionCache.methods
                    var method = cache[-472419909]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (TextUtils.lastIndexOf("", '0') + 39441).toChar(),
                            2035 - ExpandableListView.getPackedPositionGroup(0L),
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 35
                        ) as Class<*>
                        method = type.getMethod(
                            decodeSecondaryName(0, 0, 0),
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        cache[-472419909] = method
                    }
                    (method as Method).invoke(null, swapProduct, swapCurrent.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mixedTable[writeIndex] = replacement
                mixedKey[writeIndex] = state.value
                val keyChar = mixedKey[writeIndex]
                val position = state.index
                // Same output formula as decodeStream, using the secondary key fields.
                out[position] = (
                    (keyChar.code xor textChars[position].code).toLong()
                        xor (secondaryStreamKey xor 0x19c905af6d3e339aL)
                        xor (secondaryStreamSeed.toLong() xor 0x19c905af6d3e339aL).toInt().toLong()
                        xor (secondaryStreamChar.code.toLong() xor 0x19c905af6d3e339aL).toInt().toChar().code.toLong()
                    ).toInt().toChar()
                state.index = position + 1
            }
            return String(out)
        }

        // Builds a method name from secondaryNameBytes.
        private fun decodeSecondaryName(count: Short, offset: Byte, start: Byte): String {
            // A running difference like decodeName, but size is count*3 + 1 and the first value is
            // 116 - start; position is incremented before each read, so the first byte read is at
            // index 4 - offset*4. Count 1 yields four chars.
            val bytes = secondaryNameBytes
            val size = count * 3 + 1
            var position = 3 - offset * 4
            var value = 116 - start
            val result = ByteArray(size)
            result[0] = value.toByte()
            for (i in 1 until size) {
                position++
                value -= bytes[position]
                result[i] = value.toByte()
            }
            return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
        }

        // Decodes a string whose characters are mapped with a key through loaded helpers.
        private fun decodeKeyed(text: String, key: Int): String {
            // state.key seeds the mapping helper; each char is mapped together with state, XORed
            // with the derived sessionKey value, and the loops advance only through the second
            // helper.
            val chars = text.toCharArray()
            val state = KeyedStreamState()
            state.key = key
            val values = LongArray(chars.size)
            state.index = 0
            while (state.index < chars.size) {
                val position = state.index
                val textChar = chars[position]
                val mapped = try {
                    val cache = ReflectionCache.methods
                    var method = cache[199106373]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                            1838 - TextUtils.indexOf("", "", 0),
                            Color.red(0) + 44
                        ) as Class<*>
                        method = type.getMethod(
                            decodeSessionName(0, 0, 0x11),
                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        cache[199106373] = method
                    }
                    (method as Method).invoke(null, textChar.code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Only the low 16 bits of each value survive into the second pass.
                values[position] = mapped xor (sessionKey xor 0x93b319a4c2165b1L)
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[-661122706]
                    if (method == null) {
                        val seedChar = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                        val cpuTime = Process.getElapsedCpuTime()
                        val type = ReflectionCache.loadClass(
                            seedChar,
                            cpuTime.compareTo(0L) + 1224,
                            Color.argb(0, 0, 0, 0) + 29
                        ) as Class<*>
                        method = type.getMethod(decodeSessionName(0, 0, 0xf), Any::class.java, Any::class.java)
                        cache[-661122706] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val out = CharArray(chars.size)
            state.index = 0
            while (state.index < chars.size) {
                val position = state.index
                out[position] = values[position].toInt().toChar()
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[-661122706]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L).toChar(),
                            TextUtils.getOffsetAfter("", 0) + 1225,
                            29 - View.MeasureSpec.getMode(0)
                        ) as Class<*>
                        method = type.getMethod(decodeSessionName(0, 0, 0xf), Any::class.java, Any::class.java)
                        cache[-661122706] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(out)
        }

        // Decodes a string with a grid substitution over pairs of characters.
        private fun decodeGrid(length: Int, shift: Byte, text: String): String {
            val chars = text.toCharArray()
            val state = GridState()
            // grid is sessionGrid mapped char by char; with columns taken from the mapped
            // sessionGridChar, cell (row, col) sits at grid[row * columns + col].
            val grid = CharArray(sessionGrid.size)
            for (i in sessionGrid.indices) {
                val gridChar = sessionGrid[i]
                grid[i] = try {
                    val cache = ReflectionCache.methods
                    var method = cache[-105353563]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (33718 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                            TextUtils.getOffsetAfter("", 0) + 2002,
                            33 - (Process.myTid() shr 22)
                        ) as Class<*>
                        method = type.getMethod(decodeSessionName(0, 0, 1), Int::class.javaPrimitiveType)
                        cache[-105353563] = method
                    }
                    (method as Method).invoke(null, gridChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val gridWidth = try {
                val cache = ReflectionCache.methods
                var method = cache[-105353563]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        (33717 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                        2002 - Drawable.resolveOpacity(0, 0),
                        32 - TextUtils.lastIndexOf("", '0')
                    ) as Class<*>
                    method = type.getMethod(decodeSessionName(0, 0, 1), Int::class.javaPrimitiveType)
                    cache[-105353563] = method
                }
                (method as Method).invoke(null, sessionGridChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val columns = gridWidth.code
            val out = CharArray(length)
            val end: Int
            // With an odd length the last char has no partner and is only shifted down by shift;
            // length 7 pairs chars 0 to 5 and shifts char 6.
            if (length % 2 != 0) {
                end = length - 1
                out[end] = (chars[end].code - shift).toChar()
            } else {
                end = length
            }
            // Pairs are processed only when at least two chars remain to pair.
            if (end > 1) {
                state.index = 0
                while (state.index < end) {
                    val position = state.index
                    val first = chars[position]
                    state.first = first
                    val second = chars[position + 1]
                    state.second = second
                    // Equal chars in a pair skip the grid and are both shifted down by shift.
                    if (first != second) {
                        // The helper locates both chars and fills row1, col1, row2 and col2 in
                        // state; its return value is compared with col2 to detect a shared column.
                        val column = try {
                            val cache = ReflectionCache.methods
                            var method = cache[-1250220914]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    View.MeasureSpec.getMode(0).toChar(),
                                    1882 - View.resolveSize(0, 0),
                                    Color.green(0) + 34
                                ) as Class<*>
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(
                                    decodeSessionName(0, 0, 0),
                                    objectType, objectType, intType, objectType, objectType, intType,
                                    objectType, objectType, intType, objectType, objectType, intType, objectType
                                )
                                cache[-1250220914] = method
                            }
                            (method as Method).invoke(
                                null,
                                state, state, columns, state, state, columns,
                                state, state, columns, state, state, columns, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val col2 = state.col2
                        if (column != col2) {
                            val row1 = state.row1
                            val row2 = state.row2
                            // Same row: each column moves one step left with wrap-around, so with
                            // 5 columns column 0 becomes 4 and column 3 becomes 2.
                            if (row1 == row2) {
                                val newCol1 = (state.col1 + columns - 1) % columns
                                state.col1 = newCol1
                                val newCol2 = (col2 + columns - 1) % columns
                                state.col2 = newCol2
                                val index = state.index
                                out[index] = grid[row1 * columns + newCol1]
                                out[index + 1] = grid[row2 * columns + newCol2]
                            } else {
                                val secondIndex = row2 * columns + state.col1
                                val index = state.index
                                out[index] = grid[row1 * columns + col2]
                                out[index + 1] = grid[secondIndex]
                            }
                        } else {
                            // Same column: the first index comes from a helper, and the second
                            // char is taken from cell (row2, col2) as left in state by the
                            // helpers.
                            val firstIndex = try {
                                val cache = ReflectionCache.methods
                                var method = cache[-1690014509]
                                if (method == null) {
                                    val type = ReflectionCache.loadClass(
                                        (43197 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                                        View.MeasureSpec.getSize(0) + 309,
                                        32 - Color.blue(0)
                                    ) as Class<*>
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    method = type.getMethod(
                                        "",
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    cache[-1690014509] = method
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, columns, columns, state, state,
                                    columns, columns, state, columns, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.row2 * columns + state.col2
                            val index = state.index
                            out[index] = grid[firstIndex]
                            out[index + 1] = grid[secondIndex]
                        }
                    } else {
                        out[position] = (first.code - shift).toChar()
                        out[position + 1] = (second.code - shift).toChar()
                    }
                    // Steps by two because each iteration consumes one pair.
                    state.index += 2
                }
            }
            // Every output char, shifted ones included, is finally XORed with 0x359a.
            for (i in 0 until length) {
                out[i] = (out[i].code xor 0x359a).toChar()
            }
            return String(out)
        }

        // Builds a method name from sessionNameBytes.
        private fun decodeSessionName(offset: Short, count: Short, start: Byte): String {
            // size is 1 - count*4, so count must be zero or negative: count 0 gives one char and
            // count -2 gives nine. Otherwise it works like decodeSecondaryName, with a first value
            // of 120 - start.
            val bytes = sessionNameBytes
            val size = 1 - count * 4
            var position = 3 - offset * 4
            var value = 120 - start
            val result = ByteArray(size)
            result[0] = value.toByte()
            for (i in 1 until size) {
                position++
                value -= bytes[position]
                result[i] = value.toByte()
            }
            return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
        }
    }
}

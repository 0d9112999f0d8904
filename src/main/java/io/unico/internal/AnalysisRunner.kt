/*
 * Runs a request's analyses and reports the outcome to a listener. On-device analyses run locally
 * through mediaCrypto. Server-based ones go through a folder on the service: analyze gathers their
 * media and optional extras (lossless frame, best shot, shot-set archive); getFolder creates or
 * reuses a folder and uploads only what is missing there; addAnalyses starts the analyses;
 * waitForResults polls until nothing in the folder is processing. The order is fixed because
 * addAnalyses needs getFolder's SourceMedia list to pick server media ids, and waitForResults
 * needs addAnalyses' id-to-analysis map. The companion object holds key state and routines that
 * build metadata keys and messages at runtime.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.media.MediaMetadataRetriever
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.analysis.AnalysisRequest
import io.unico.liveness.sdk.analysis.entity.Analysis
import io.unico.liveness.sdk.analysis.entity.AnalysisResult
import io.unico.liveness.sdk.analysis.entity.Resolution
import io.unico.liveness.sdk.analysis.entity.ResultMedia
import io.unico.liveness.sdk.analysis.entity.SourceMedia
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAbstractMedia.OzDocumentPhoto
import io.unico.liveness.sdk.core.model.OzAbstractMedia.OzShotSet
import io.unico.liveness.sdk.core.model.OzAbstractMedia.OzVideo
import io.unico.liveness.sdk.core.model.OzMediaTag
import io.unico.liveness.sdk.core.statusListener
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.network.OzForensicsService
import io.unico.liveness.sdk.network.model.AnalysesRequest
import io.unico.liveness.sdk.network.model.AnalysesResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache as CipherRuntime

/**
 * Клиентская логика анализа. Сетевое взаимодействие — в [OzForensicsService]
 */
internal class AnalysisRunner(
    private val service: OzForensicsService,
    private val onlineLicense: OnlineLicenseManager,
    private val mediaCrypto: OnDeviceAnalyzer,
    private val config: OzConfig,
    private val scope: CoroutineScope,
    private val mediaProcessor: MediaProcessor
) {

    /**
     * Создаёт папку, если [folderId] не передан, и загружает в неё медиа, которых там ещё нет.
     * Возвращает идентификатор папки и медиа папки, сопоставленные с локальными
     */
    internal suspend fun getFolder(
        analyses: List<OzAbstractMedia>,
        additionalMeta: Map<String, String>,
        folderId: String?,
        onStatus: (analysisStatus: AnalysisRequest.AnalysisStatus) -> Unit
    ): Pair<String, List<SourceMedia>> {
        // A null folderId creates a new folder carrying additionalMeta. A given id is used as is;
        // analyze rejects blank ids earlier through validateFolderId.
        val currentFolderId = folderId ?: service.addFolderInternal(additionalMeta).folderId
        // The folder's current media is read so that files already stored there are not uploaded
        // again.
        val folderMedia = service.getFolder(currentFolderId).media
        // Each media is expanded with its lossless frame photo, duplicates by file name are
        // dropped, and names already present as an originalName in the folder are skipped.
        // Example: folder holds a.mp4, input is a.mp4 and b.jpg, so only b.jpg is uploaded.
        val newMedia = analyses
            .flatMap { media -> listOf(media) + getLosslessFrames(media) }
            .distinctBy { it.mediaFile.name }
            .filter { media -> !folderMedia.map { it.originalName }.contains(media.mediaFile.name) }
            .map { media ->
                // Большие видео перед загрузкой сжимаются, при ошибке уходит оригинал
                if (media is OzVideo && media.mediaFile.length() >= 10000000L) {
                    runCatching { mediaProcessor.compressVideo(media) }.getOrDefault(media)
                } else {
                    media
                }
            }
        // Uploads run one after another in list order, and index + 1 of newMedia.size gives "n of
        // total" progress (the second of three files reports 2 of 3). Uploads for which the
        // service returns null are left out of the mapping.
        val uploadedMedia = newMedia.mapIndexedNotNull { index, media ->
            service.uploadMediaInternal(currentFolderId, media, { progress ->
                onStatus(AnalysisRequest.AnalysisStatus.UploadingMedia(media, index + 1, newMedia.size, progress))
            })
        }
        // Both existing folder media and fresh uploads are mapped, so the result covers the whole
        // folder, not only this call's files. Server entries with no name or no local match get a
        // null local media.
        val mediaMap = (folderMedia + uploadedMedia).map { serverMedia ->
            val ozMedia = analyses.firstOrNull { media ->
                val originalName = serverMedia.originalName
                if (originalName != null) {
                    // Case-sensitive prefix test on the server's original name. firstOrNull means
                    // that when several local names match, the earliest one in analyses wins.
                    originalName.startsWith(media.mediaFile.name, false)
                } else {
                    false
                }
            }
            SourceMedia(ozMedia, serverMedia.mediaId, serverMedia.mediaType, serverMedia.tags, serverMedia.originalName)
        }
        return currentFolderId to mediaMap
    }

    /**
     * Дополнительные медиа (lossless-кадр, лучший кадр, набор кадров) для медиа анализов
     */
    internal fun collectAdditionalMedia(list: List<Analysis>): List<OzAbstractMedia> {
        // Returns, for every media of every analysis, its lossless frame followed by the
        // config-dependent best shot and shot set. getFolder adds lossless frames once more, and
        // its distinctBy on file name removes the repeats.
        return list.flatMap { analysis ->
            analysis.mediaList.flatMap { media -> getLosslessFrames(media) + getAdditionalMedia(media) }
        }
    }

    /**
     * Запускает анализы запроса; результат, ошибка и статусы приходят в [listener]
     */
    fun analyze(
        request: AnalysisRequest,
        listener: AnalysisRequest.AnalysisListener
    ): Cancelable {
        // The block runs in scope. The returned Cancelable lets the caller stop the run, and
        // statusListener routes the block's value to onSuccess and its failures to onError.
        return SdkUtils.launchCancelable(
            scope,
            {
                // Runs inside the launched block rather than before launching, so a blank folder
                // id ends this run instead of being thrown from analyze itself.
                validateFolderId(request)
                val onStatus: (AnalysisRequest.AnalysisStatus) -> Unit = AnalysisStatusLambda(listener)
                // SERVER_BASED analyses take the folder path. Every other mode runs on the device.
                val (serverAnalyses, deviceAnalyses) =
                    request.analyses.partition { it.mode == Analysis.Mode.SERVER_BASED }
                // Device analyses run first, before any upload. Their failures become results, so
                // they do not stop the server part.
                val deviceResults = runOnDeviceAnalyses(onStatus, deviceAnalyses)
                // With no server analysis, no folder is created or read, and the reported folder
                // id is null.
                val (resultFolderId, results) = if (serverAnalyses.isEmpty()) {
                    null to deviceResults
                } else {
                    val media = serverAnalyses.flatMap { it.mediaList } + collectAdditionalMedia(serverAnalyses)
                    // The status callback is passed down so upload progress reaches the listener.
                    val (folderId, sources) = getFolder(media, request.folderMeta, request.folderId, onStatus)
                    val analysisIds = addAnalyses(serverAnalyses, folderId, sources)
                    // Device results come first in the list and server results after them.
                    folderId to (deviceResults + waitForResults(folderId, analysisIds, sources))
                }
                // The overall resolution is the largest resolution among results by enum
                // declaration order. An empty result list gives FAILED.
                io.unico.liveness.sdk.analysis.entity.RequestResult(
                    resultFolderId,
                    results.maxOfOrNull { it.resolution } ?: Resolution.FAILED,
                    results
                )
            },
            statusListener({ listener.onSuccess(it) }, { listener.onError(it) })
        )
    }

    /**
     * Лучший кадр и набор кадров видео, если они включены в конфиге
     */
    private fun getAdditionalMedia(media: OzAbstractMedia): List<OzAbstractMedia> {
        // A best shot is added only when sendBestShot is on and the media is a video with a
        // best-shot path. It becomes a selfie photo with one metadata entry whose key and value
        // are decoded at runtime.
        val bestShot = if (config.sendBestShot && media is OzVideo && media.bestShotPath != null) {
            OzDocumentPhoto(
                OzMediaTag.PhotoSelfie,
                media.bestShotPath,
                metaData = mapOf(
                    decodeIndexed(
                        null,
                        AudioTrack.getMaxVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 126,
                        null,
                        ""
                    ).intern() to decodeShifted(
                        1 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        ViewConfiguration.getScrollFriction().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 185,
                        "",
                        true,
                        ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 13
                    ).intern()
                )
            )
        } else {
            null
        }
        // The shot set is built only for videos when sendOnDeviceFrames is on. A null, missing or
        // zero-length archive is dropped, so no empty file is uploaded.
        val shotSet = if (config.sendOnDeviceFrames && media is OzVideo) {
            createShotSet(media)
                ?.takeIf { it.exists() && it.length() > 0L }
                ?.let { file ->
                    OzShotSet(
                        media.tag,
                        file.absolutePath,
                        emptyList(),
                        metaData = mapOf(
                            decodeIndexed(null, View.resolveSizeAndState(0, 0, 0) + 127, null, "").intern() to
                                decodeIndexed(null, Color.red(0) + 127, null, "").intern()
                        )
                    )
                }
        } else {
            null
        }
        // Returns zero, one or two extra media.
        return listOfNotNull(bestShot, shotSet)
    }

    /**
     * Архив из начального, промежуточного и последнего кадров видео
     */
    private fun createShotSet(video: OzVideo): File? {
        // Any failure while reading frames or building the archive yields null, so an unreadable
        // video simply gets no shot set.
        return runCatching {
            MediaMetadataRetriever().run {
                setDataSource(FileInputStream(video.videoPath).fd)
                // A missing duration becomes 0, so all three frames are then requested at time 0.
                val length = extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
                val frames = ArrayList<Bitmap>()
                // длительность в миллисекундах, getFrameAtTime ждёт микросекунды
                val endPoint = length * 1000
                // The divisor places the middle frame. For VideoSelfieScan it sits at 40% of the
                // length, otherwise at 50%; with the 5000 ms example, that is 2,000,000 µs versus
                // 2,500,000 µs.
                val midPoint = if (video.tag == OzMediaTag.VideoSelfieScan) {
                    2.5
                } else {
                    2.0
                }
                // Frame times: start, middle and end, all in microseconds.
                val uses = listOf(0L, (endPoint / midPoint).toLong(), endPoint)
                for (use in uses) {
                    // A frame that cannot be extracted is skipped with continue, so the archive
                    // may hold fewer than three images.
                    frames += getFrameAtTime(
                        use,
                        MediaMetadataRetriever.OPTION_CLOSEST
                    ) ?: continue
                }
                // The retriever is released before the archive is built, because only the Bitmaps
                // are needed from here on.
                release()
                // Every frame is scaled to 240 by 320 without filtering, whatever the video's
                // aspect ratio, and the archive is written through the SDK's context.
                MediaProcessor.createShotSetArchive(
                    OzLivenessSDK.requireContext,
                    frames.map { Bitmap.createScaledBitmap(it, 240, 320, false) }
                )
            }
        }.getOrNull()
    }

    /**
     * Deletes the file of every media in the set.
     */
    internal fun deleteMediaFiles(set: Set<OzAbstractMedia>) {
        set.forEach {
            // Each deletion is wrapped on its own, so one failing file does not stop the rest.
            runCatching { it.mediaFile.delete() }
        }
    }

    /**
     * Lossless-кадр медиа в виде фото, если он включён в конфиге
     */
    private fun getLosslessFrames(media: OzAbstractMedia): List<OzDocumentPhoto> {
        // At most one photo, with no tag, built from the lossless frame path when
        // sendLosslessFrame is on.
        val photo = if (config.sendLosslessFrame && media.losslessFramePath != null) {
            OzDocumentPhoto(null, media.losslessFramePath!!)
        } else {
            null
        }
        return listOfNotNull(photo)
    }

    /**
     * Выполняет анализы на устройстве; ошибка анализа становится его результатом
     */
    internal fun runOnDeviceAnalyses(
        function: (analysisStatus: AnalysisRequest.AnalysisStatus) -> Unit,
        list: List<Analysis>
    ): List<AnalysisResult> {
        // Produces exactly one result per analysis, in input order.
        return list.map { analysis ->
            function(AnalysisRequest.AnalysisStatus.RunningAnalysis)
            // Any thrown error, including the DOCUMENTS case, is turned into AnalysisResult(error,
            // analysis) instead of failing the whole list.
            runCatching {
                when (analysis.type) {
                    Analysis.Type.BIOMETRY -> mediaCrypto.analyzeBiometry(analysis)
                    Analysis.Type.QUALITY -> mediaCrypto.analyzeQuality(analysis)
                    // Documents analysis has no on-device branch. It always throws, with a message
                    // decoded at runtime.
                    Analysis.Type.DOCUMENTS -> throw OzException(
                        decodeIndexed(
                            null,
                            ViewConfiguration.getScrollFriction().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 126,
                            null,
                            ""
                        ).intern()
                    )
                }
            }.getOrElse { AnalysisResult(it, analysis) }
        }
    }

    /**
     * Применяет стратегию уменьшения размера к медиа результатов и дописывает к ним оценку.
     * Медиа из [set], не попавшие в результаты, добавляются в конец
     */
    internal suspend fun processResultMedia(
        list: List<AnalysisResult>,
        set: MutableSet<OzAbstractMedia>
    ): List<OzAbstractMedia> {
        // Works per result medium, then appends the media left in set, which get no score and no
        // size reduction.
        return list.flatMap { result ->
            result.resultMedia.mapNotNull { resultMedia ->
                val strategy = result.analysis?.strategy ?: return@mapNotNull null
                // Result media without a local file are dropped as well.
                var media: OzAbstractMedia = resultMedia.sourceMedia.ozMedia ?: return@mapNotNull null
                // Removing from the caller's set marks the media as handled, so it is not appended
                // again at the end. The passed set is changed by this call.
                set.remove(media)
                val source = media
                // The strategy applies only to a video whose own medium succeeded and whose result
                // is not FAILED. Any other media passes through unchanged but still gets the score
                // entry.
                if (source is OzVideo && resultMedia.resolution == Resolution.SUCCESS &&
                    result.resolution != Resolution.FAILED
                ) {
                    media = when (strategy) {
                        Analysis.SizeReductionStrategy.UPLOAD_ORIGINAL -> source
                        Analysis.SizeReductionStrategy.UPLOAD_COMPRESSED ->
                            runCatching { mediaProcessor.compressVideo(source) }.getOrDefault(source)
                        // Falls back to the video when no best-shot media exists.
                        Analysis.SizeReductionStrategy.UPLOAD_BEST_SHOT -> source.bestShotMedia ?: source
                        // UPLOAD_NOTHING removes this medium from the output entirely.
                        Analysis.SizeReductionStrategy.UPLOAD_NOTHING -> return@mapNotNull null
                    }
                }
                // Adds one entry, keyed by a runtime-decoded string, holding the confidence score
                // as text, or empty text when there is none. Map plus replaces an existing entry
                // with the same key, and the entry goes on the media actually returned
                // (compressed, best shot or original).
                media.metaData = media.metaData + mapOf(
                    decodeShifted(
                        14 - ExpandableListView.getPackedPositionGroup(0L),
                        176 - PointF.length(0.0f, 0.0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 },
                        "",
                        true,
                        28 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)
                    ).intern() to (resultMedia.confidenceScore?.toString() ?: "")
                )
                media
            }
        } + set
    }

    /**
     * A null folder id is allowed and means a new folder. A non-null blank one, such as "" or
     * spaces, throws an exception whose message is decoded at runtime.
     */
    internal fun validateFolderId(request: AnalysisRequest) {
        val customAnalysisId = request.folderId
        if (customAnalysisId != null && customAnalysisId.isBlank()) {
            throw OzException(
                decodeShifted(
                    KeyEvent.getDeadChar(0, 0) + 48,
                    170 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                    "",
                    false,
                    136 - TextUtils.lastIndexOf("", '0')
                ).intern()
            )
        }
    }

    /**
     * Builds event data from the request without any network call: analysis type and mode names
     * with their media names, plus each media's tag name (empty when untagged), file path and
     * name, folder meta and folder id.
     */
    internal fun createRequestData(request: AnalysisRequest): SdkEvent.AnalysisEvent.RequestData {
        return SdkEvent.AnalysisEvent.RequestData(
            request.analyses.map { analysis ->
                SdkEvent.AnalysisEvent.RequestData.AnalysisData(
                    analysis.type.name,
                    analysis.mode.name,
                    analysis.mediaList.map { it.mediaName }
                )
            },
            request.mediaSet.map { media ->
                SdkEvent.AnalysisEvent.RequestData.MediaData(
                    media.tag?.name ?: "",
                    media.mediaFile.path,
                    media.mediaName
                )
            },
            request.folderMeta,
            request.folderId
        )
    }

    /**
     * Опрашивает сервер каждые 2 секунды, пока анализы обрабатываются, но не дольше 2 минут
     */
    internal suspend fun waitForResults(
        folderId: String,
        analyses: Map<String?, Analysis>,
        sources: List<SourceMedia>
    ): List<AnalysisResult> = withTimeout(120000L) {
        // The first poll waits 2 seconds. If everything together exceeds 120000 ms, withTimeout
        // cancels the block with a timeout exception, which ends the run as an error.
        delay(2000L)
        var responses: List<AnalysesResponse> = service.getAnalyzesForFolderInternal(folderId)
        // Example: if the server needs 5 s, polls happen at about 2, 4 and 6 s. The check covers
        // every analysis the folder returns, not only the ones just added.
        while (responses.any { it.isProcessing }) {
            delay(2000L)
            responses = service.getAnalyzesForFolderInternal(folderId)
        }
        // Every response in the folder is mapped, including analyses this request did not start;
        // those find no entry in analyses.
        responses.map { response ->
            val analysis = analyses[response.analyseId]
            // The server's resolution text is matched to enum names ignoring case. An unknown or
            // null value becomes FAILED.
            val resolution = Resolution.values().firstOrNull {
                it.name.equals(response.resolution, true)
            } ?: Resolution.FAILED
            val mediaList = analysis?.mediaList
            val resultMedia = if (analysis != null && mediaList != null) {
                // For each local media, its SourceMedia is found by equality, then the server
                // result whose source image or video id equals that media id. All entries carry
                // the analysis-level resolution, and keepMedia is appended after them.
                mediaList.map { media ->
                    val source = sources.firstOrNull { it.ozMedia == media }
                    val mediaResponse = response.resultsMedia?.firstOrNull {
                        it.sourceImageId == source?.mediaId || it.sourceVideoId == source?.mediaId
                    }
                    ResultMedia(
                        resolution,
                        analysis.type,
                        false,
                        source ?: SourceMedia(media),
                        mediaResponse?.resultsData?.confidenceSpoofing?.toFloat()
                    )
                } + analysis.keepMedia
            } else {
                null
            }
            // Responses with no matching analysis default to QUALITY and SERVER_BASED with an
            // empty media list.
            val type = analysis?.type ?: Analysis.Type.QUALITY
            val mode = analysis?.mode ?: Analysis.Mode.SERVER_BASED
            // Biometry uses the biometry confidence. Other types use the analysis-level spoofing
            // confidence, falling back to the highest per-media score; with scores 0.2 and 0.7 and
            // no analysis-level value, the result is 0.7.
            val confidence: Number? = if (analysis?.type == Analysis.Type.BIOMETRY) {
                response.resultsData?.confidenceBiometry
            } else {
                response.resultsData?.confidenceSpoofing
                    ?: resultMedia?.mapNotNull { it.confidenceScore }?.let { it.maxOrNull() }
            }
            // The error is attached only when the resolution is FAILED. The raw response is kept
            // as JSON in the last field.
            val error = AnalysisResult.AnalysisError(response.errorMessage, response.errorCode)
            AnalysisResult(
                resolution,
                type,
                mode,
                resultMedia ?: emptyList(),
                confidence?.toFloat(),
                null,
                response.analyseId,
                null,
                if (resolution == Resolution.FAILED) error else null,
                SdkUtils.jsonSerializer().toJson(response)
            )
        }
    }

    /**
     * Запускает анализы в папке; ответы сопоставляются анализам по индексу из метаданных,
     * а если его нет — по позиции в ответе
     */
    internal suspend fun addAnalyses(
        analyses: List<Analysis>,
        folderId: String,
        sources: List<SourceMedia>
    ): Map<String?, Analysis> {
        // Every analysis is sent with a one-entry metadata map from a decoded key to its position,
        // and with the media ids of sources whose local media belong to it. Sources without a
        // media id are skipped.
        val request = AnalysesRequest(
            analyses.mapIndexed { index, analysis ->
                AnalysesRequest.AnalyseRequest(
                    analysis.type.name,
                    mapOf(
                        decodeIndexed(
                            null,
                            127 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            null,
                            ""
                        ).intern() to index
                    ),
                    sources.filter { analysis.mediaList.contains(it.ozMedia) }.mapNotNull { it.mediaId },
                    analysis.params
                )
            }
        )
        // One call creates all analyses in the folder.
        val responses = service.addFolderAnalyzesInternal(folderId, request)
        // A response is matched first by the index in its metadata under the key decoded here,
        // then by position. An analysis with no response gets a null key, and because toMap keeps
        // the last value for a repeated key, several such analyses end up as a single null entry.
        return analyses.mapIndexed { index, analysis ->
            val response = responses.firstOrNull { response ->
                response.metaData?.get(
                    decodeIndexed(null, TextUtils.indexOf("", '0', 0, 0) + 128, null, "").intern()
                ) == index
            } ?: responses.getOrNull(index)
            response?.analyseId to analysis
        }.toMap()
    }

    /**
     * Holds decoder state set once when the class is first used, and the routines that build
     * strings from it.
     */
    companion object {
        /**
         * Byte table read by decodeName.
         */
        private var cipherBytes: ByteArray? = null
        /**
         * Passed with each shifted character to the reflected transform in decodeShifted.
         */
        private var shiftKey = 0
        /**
         * Turned into the subtraction key of decodeIndexed through a reflected call.
         */
        private var alphabetKey = 0
        /**
         * When true, decodeIndexed reads its input from the byte string; this check comes before
         * the others.
         */
        private var decodeFromBytes = false
        /**
         * When false and bytes are not used, decodeIndexed reads the integer index array;
         * otherwise it reads the char string.
         */
        private var decodeFromChars = false
        /**
         * Character table indexed by decodeIndexed. When not null, it is first mapped character by
         * character.
         */
        private var alphabet: CharArray? = null
        private val folderMetaKey: String

        /**
         * The order matters: the byte table and keys must be set before folderMetaKey is decoded,
         * since decodeIndexed reads alphabet, alphabetKey and the flags.
         */
        init {
            initCipherBytes()
            initCipherKeys()
            folderMetaKey = decodeIndexed(null, 127 - (ViewConfiguration.getScrollBarSize() shr 8), null, "").intern()
        }

        /**
         * Both flags are set to true, so decodeIndexed takes its byte-input branch.
         */
        fun initCipherKeys() {
            shiftKey = 951821331
            alphabet = charArrayOf()
            alphabetKey = -448221593
            decodeFromChars = true
            decodeFromBytes = true
        }

        fun initCipherBytes() {
            cipherBytes = byteArrayOf()
        }

        /**
         * Расшифровка строки сдвигом символов с последующим поворотом и, при [reverse], разворотом
         */
        private fun decodeShifted(rotation: Int, offset: Int, encoded: String?, reverse: Boolean, length: Int): String = runCatching {
            // Adds offset to each input character, passes the result and shiftKey through a
            // reflected transform, rotates the array left by rotation, and reverses it when
            // reverse is set. Any error, such as a null input or an out-of-range rotation, yields
            // an empty string through getOrDefault.
            val source = encoded?.toCharArray()
            val state = ShiftCipherState()
            var chars = CharArray(length)
            state.index = 0
            // The loop advances only through the reflected call on state. state.index is never
            // changed directly inside the loop.
            while (state.index < length) {
                val index = state.index
                state.current = source!![index]
                chars[index] = (offset + state.current.code).toChar()
                try {
                    val cache = CipherRuntime.methodCache
                    // Reflected methods are looked up once and cached under fixed integer keys in
                    // the shared method cache, so later calls skip the lookup.
                    var transform = cache[-1298020747]
                    if (transform == null) {
                        val owner = CipherRuntime.loadClass(
                            (Color.rgb(0, 0, 0) + 16787816).toChar(),
                            TextUtils.getOffsetAfter("", 0) + 1322,
                            38 - (ViewConfiguration.getScrollBarSize() shr 8)
                        ) as Class<*>
                        transform = owner.getMethod(
                            decodeName(0, 0, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1298020747] = transform
                    }
                    chars[index] = (transform as Method).invoke(null, chars[index].code, shiftKey) as Char
                    var advance = cache[-964895320]
                    if (advance == null) {
                        advance = (CipherRuntime.loadClass(
                            (-16740690 - Color.rgb(0, 0, 0)).toChar(),
                            100 - ExpandableListView.getPackedPositionGroup(0L),
                            34 - View.MeasureSpec.getSize(0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-964895320] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    // Errors from Method.invoke arrive wrapped; the underlying cause is rethrown
                    // instead.
                    throw e.cause ?: e
                }
            }
            // Rotation moves the first rotation characters to the end: with length 5 and rotation
            // 2, "abcde" becomes "cdeab". Zero or a negative value leaves the order unchanged.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, chars, 0, length - state.rotation)
            }
            // Reversal reads chars from the end, so index 0 gets the last character. Progress
            // again depends on the reflected advance call.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = chars[length - index - 1]
                    try {
                        val cache = CipherRuntime.methodCache
                        var advance = cache[-964895320]
                        if (advance == null) {
                            advance = (CipherRuntime.loadClass(
                                ((ViewConfiguration.getScrollBarSize() shr 8) + 36526).toChar(),
                                TypedValue.complexToFloat(0).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 100,
                                34 - View.getDefaultSize(0, 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[-964895320] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = reversed
            }
            return@runCatching String(chars)
        }.getOrDefault("") // the helpers that read the stripped table are not there: the text stays empty

        /**
         * Расшифровка строки по таблице символов, читаемой с конца
         */
        private fun decodeIndexed(
            encodedChars: String?,
            offset: Int,
            encodedIndices: IntArray?,
            encodedBytes: String?
        ): String = runCatching {
            // Looks up characters in a table, reading the input from its last element backwards,
            // shifting each position by offset and subtracting a key. The first branch whose flag
            // allows it, among bytes, integer indices and chars, produces the result. Any failure
            // yields an empty string.
            val bytes = encodedBytes?.toByteArray(charset(""))
            val chars = encodedChars?.toCharArray()
            val state = ReverseCipherState()
            var table = alphabet
            // A non-null alphabet is first mapped character by character through a reflected
            // one-argument method, and the mapped copy is used as the table.
            if (table != null) {
                val decoded = CharArray(table.size)
                var i = 0
                while (i < table.size) {
                    decoded[i] = try {
                        val cache = CipherRuntime.methodCache
                        var method = cache[-1903672821]
                        if (method == null) {
                            val owner = CipherRuntime.loadClass(
                                (5103 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)).toChar(),
                                911 - Color.argb(0, 0, 0, 0),
                                Color.green(0) + 36
                            ) as Class<*>
                            method = owner.getMethod(decodeName(0, 0, 3), Int::class.javaPrimitiveType)
                            cache[-1903672821] = method
                        }
                        (method as Method).invoke(null, table[i].code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    i++
                }
                table = decoded
            }
            // The subtraction key comes from passing alphabetKey through a reflected method.
            val key = try {
                val cache = CipherRuntime.methodCache
                var method = cache[821754110]
                if (method == null) {
                    method = (CipherRuntime.loadClass(
                        Drawable.resolveOpacity(0, 0).toChar(),
                        (ViewConfiguration.getTouchSlop() shr 8) + 229,
                        33 - Process.getGidForName("")
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[821754110] = method
                }
                (method as Method).invoke(null, alphabetKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (decodeFromBytes) {
                state.length = bytes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    val index = state.index
                    // Output position i takes input position length - 1 - i. For example, with
                    // three bytes, result[0] comes from bytes[2] + offset.
                    result[index] = table!![bytes[state.length - 1 - index] + offset] - key
                    try {
                        val cache = CipherRuntime.methodCache
                        var advance = cache[-1784288645]
                        if (advance == null) {
                            val owner = CipherRuntime.loadClass(
                                Gravity.getAbsoluteGravity(0, 0).toChar(),
                                2479 - Gravity.getAbsoluteGravity(0, 0),
                                TextUtils.getOffsetAfter("", 0) + 34
                            ) as Class<*>
                            advance = owner.getMethod(decodeName(0, 0, 1), Any::class.java, Any::class.java)
                            cache[-1784288645] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return@runCatching String(result)
            }
            // This branch advances with its own counter instead of a reflected call, and subtracts
            // offset from each index instead of adding it.
            if (!decodeFromChars) {
                state.length = encodedIndices!!.size
                val result = CharArray(state.length)
                var i = 0
                while (true) {
                    state.index = i
                    i = state.index
                    if (i >= state.length) {
                        break
                    }
                    result[i] = table!![encodedIndices[state.length - 1 - i] - offset] - key
                    i++
                }
                return@runCatching String(result)
            }
            // Char-input branch. Each character's code minus offset is the table index.
            state.length = chars!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                val index = state.index
                result[index] = table!![chars[state.length - 1 - index].code - offset] - key
                try {
                    val cache = CipherRuntime.methodCache
                    var advance = cache[-1784288645]
                    if (advance == null) {
                        val owner = CipherRuntime.loadClass(
                            (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                            TextUtils.indexOf("", '0', 0, 0) + 2480,
                            34 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                        ) as Class<*>
                        advance = owner.getMethod(decodeName(0, 0, 1), Any::class.java, Any::class.java)
                        cache[-1784288645] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return@runCatching String(result)
        }.getOrDefault("") // the helpers that read the stripped table are not there: the text stays empty

        /**
         * Имена методов расшифровки, собираемые из [cipherBytes]
         */
        private fun decodeName(first: Int, second: Int, base: Int): String {
            // Builds a string of size bytes read as ISO-8859-1. The first byte is base + 106, and
            // each further byte subtracts the next table byte from the running value, starting at
            // position first * 2 + 4.
            var position = first * 2 + 4
            // With second = 0, size is 1, so the loop returns after writing one byte and never
            // reads the table.
            val size = 1 - second * 3
            var value = base + 106
            val table = cipherBytes
            val bytes = ByteArray(size)
            var index = 0
            // A null table moves the start position by one and lowers the starting value by size.
            if (table == null) {
                position++
                value = -size + value
            }
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == size) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                // Reached only when more than one byte is requested.
                val b = table!![position]
                position++
                index = next
                value = -b + value
            }
        }
    }
}

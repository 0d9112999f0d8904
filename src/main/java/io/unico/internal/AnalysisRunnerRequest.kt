/*
 * Runs a liveness analysis request: analyses are grouped by mode, on-device and hybrid ones run
 * locally, and media is uploaded to a folder when server work or extra media needs it.
 * Server-based analyses, plus hybrid analyses whose local media failed, are then sent to the
 * server. All results are merged, and the greatest Resolution among them becomes the request's
 * outcome. The private helpers turn an encoded string into text by loading two methods through
 * reflection, caching them in a shared method cache, and stepping a DecodeState whose index those
 * methods move forward.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.analysis.AnalysisRequest
import io.unico.liveness.sdk.analysis.entity.Analysis
import io.unico.liveness.sdk.analysis.entity.AnalysisResult
import io.unico.liveness.sdk.analysis.entity.RequestResult
import io.unico.liveness.sdk.analysis.entity.Resolution
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.exceptions.TokenException
import java.lang.reflect.Method
import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache as HiddenClassLoader

private const val DECODE_SEED = 1485550656087822547L
private const val DECODE_CHAR_METHOD = 199106373
private const val ADVANCE_METHOD = -661122706

private var nameBytes: ByteArray = byteArrayOf()

internal suspend fun AnalysisRunner.runAnalysisRequest(
    request: AnalysisRequest,
    listener: AnalysisRequest.AnalysisListener
): RequestResult = run {
    validateFolderId(request)
    val onStatus: (AnalysisRequest.AnalysisStatus) -> Unit = { status -> listener.onStatusChange(status) }
    val analyses = request.analyses
    val serverBasedAnalyses = mutableListOf<Analysis>()
    val hybridAnalyses = mutableListOf<Analysis>()
    val onDeviceAnalyses = mutableListOf<Analysis>()
    // Three passes over the same list keep each bucket in request order; an analysis with any
    // other mode lands in no bucket and is never run.
    for (analysis in analyses) {
        if (
            analysis.mode == Analysis.Mode.SERVER_BASED
        ) serverBasedAnalyses += analysis
    }
    for (analysis in analyses) {
        if (
            analysis.mode == Analysis.Mode.HYBRID
        ) hybridAnalyses += analysis
    }
    for (analysis in analyses) {
        if (
            analysis.mode == Analysis.Mode.ON_DEVICE
        ) onDeviceAnalyses += analysis
    }
    val mediaList = mutableListOf<OzAbstractMedia>()
    // Media from every analysis is gathered with duplicates kept, so media shared by two analyses
    // is validated twice.
    for (analysis in analyses) {
        mediaList += analysis.mediaList
    }
    for (media in mediaList) {
        // The first invalid media stops the whole request with an IllegalStateException from
        // error(), before the license check and analytics event.
        if (!media.validate()) error(decode("", 21312 - KeyEvent.getModifierMetaStateMask().toByte()).intern())
    }
    OzLivenessSDK.licenseManager.checkLicense()
    EventLogger.dispatch(
        arrayOf(AnalyticsEvent.Type.ANALYSIS_STARTED, AnalyticsEvent.Details(analyses = createRequestData(request))),
        1361562286,
        -1361562286,
        12
    )
    val onDeviceResults = runOnDeviceAnalyses(onStatus, onDeviceAnalyses)
    // Hybrid analyses first run locally, exactly like on-device ones; only their failed media may
    // later reach the server.
    val hybridResults = runOnDeviceAnalyses(onStatus, hybridAnalyses)
    val serverMedia = mutableListOf<OzAbstractMedia>()
    for (analysis in serverBasedAnalyses) {
        serverMedia += analysis.mediaList
    }
    // processResultMedia receives a new mutable copy, so the request's own mediaSet is not changed
    // by it.
    val hybridMedia = processResultMedia(
        hybridResults,
        request.mediaSet.toMutableSet()
    )
    // On-device media is added only for a logged-in session, so a run with only on-device analyses
    // and no login uploads nothing.
    val mediaToUpload = serverMedia + hybridMedia +
        if (OzLivenessSDK.isLoggedIn()) collectAdditionalMedia(onDeviceAnalyses) else emptyList()
    // With nothing to upload there is no folder, and local results are returned as they are.
    val (folderId, results) = if (mediaToUpload.isEmpty()) {
        null to (onDeviceResults + hybridResults)
    } else {
        if (!OzLivenessSDK.isLoggedIn()) throw TokenException()
        val (uploadFolderId, uploadedMedia) = getFolder(
            mediaToUpload,
            request.folderMeta,
            request.folderId,
            onStatus
        )
        val finishedHybridResults = mutableListOf<AnalysisResult>()
        val hybridToServer = mutableListOf<Analysis>()
        // For example, a hybrid result with three media where one did not succeed becomes a new
        // server Analysis holding that one media, with the two successes in keepMedia; the result
        // itself is not kept as finished.
        for (result in hybridResults) {
            // Media that failed on device is sent to the server, the rest is kept
            val (failedMedia, succeededMedia) = result.resultMedia.partition {
                it.resolution != Resolution.SUCCESS
            }
            if (failedMedia.isNotEmpty()) {
                val analysis = Analysis(
                    result.type,
                    result.mode,
                    failedMedia.mapNotNull { it.sourceMedia.ozMedia },
                    result.params ?: emptyMap()
                )
                analysis.keepMedia = succeededMedia
                hybridToServer += analysis
            } else {
                finishedHybridResults += result
            }
        }
        // When nothing needs the server, the upload still yields a folder id, but no
        // RunningAnalysis status is sent.
        if (serverBasedAnalyses.isEmpty() && hybridToServer.isEmpty()) {
            uploadFolderId to (onDeviceResults + finishedHybridResults)
        } else {
            onStatus(AnalysisRequest.AnalysisStatus.RunningAnalysis)
            val analysisIds = addAnalyses(
                serverBasedAnalyses + hybridToServer,
                uploadFolderId,
                uploadedMedia
            )
            // Server results come first in the merged list, ahead of finished hybrid and on-device
            // results.
            val serverResults = waitForResults(uploadFolderId, analysisIds, uploadedMedia)
            uploadFolderId to (serverResults + finishedHybridResults + onDeviceResults)
        }
    }
    // Reached only when no earlier step throws; an exception skips the file deletion.
    deleteMediaFiles(request.mediaSet)
    // Resolution values are compared by enum order; an empty result list gives FAILED.
    val probableResolution = results.maxOfOrNull {
        it.resolution
    } ?: Resolution.FAILED
    RequestResult(
        folderId,
        probableResolution,
        results
    )
}

// Decodes an obfuscated string with the given key through reflectively loaded helpers
private fun decode(encoded: String, key: Int): String {
    val chars = encoded.toCharArray()
    val state = DecodeState()
    state.key = key
    val codes = LongArray(chars.size)
    state.index = 0
    try {
        while (state.index < chars.size) {
            val i = state.index
            // The loop ends only if advanceMethod moves state.index forward; each helper result is
            // masked by a constant XOR before storing.
            val code = decodeCharMethod().invoke(null, chars[i].code, state, state) as Long
            codes[i] = code xor (DECODE_SEED xor 0x93b319a4c2165b1L)
            advanceMethod().invoke(null, state, state)
        }
        val decoded = CharArray(chars.size)
        state.index = 0
        while (state.index < chars.size) {
            val i = state.index
            // Only the low 16 bits of each stored long survive the conversion to a char.
            decoded[i] = codes[i].toInt().toChar()
            advanceMethod().invoke(null, state, state)
        }
        return String(decoded)
    } catch (e: Throwable) {
        // Reflective calls wrap errors in InvocationTargetException, so rethrowing the cause
        // surfaces the helper's own exception.
        throw e.cause ?: e
    }
}

private fun decodeCharMethod(): Method {
    val cache = HiddenClassLoader.methodCache
    // The method is resolved once and cached under a fixed key shared with ReflectionCache.
    var method = cache[DECODE_CHAR_METHOD]
    if (method == null) {
        val holder = HiddenClassLoader.loadClass(
            Drawable.resolveOpacity(0, 0).toChar(),
            ViewConfiguration.getZoomControlsTimeout().sign + 1837,
            43 - ExpandableListView.getPackedPositionChild(0L)
        ) as Class<*>
        // The (int, Object, Object) signature must match the invoke call in decode.
        method = holder.getMethod(
            methodName(0, 0, 0),
            Int::class.javaPrimitiveType,
            Any::class.java,
            Any::class.java
        )
        cache[DECODE_CHAR_METHOD] = method
    }
    return method as Method
}

private fun advanceMethod(): Method {
    val cache = HiddenClassLoader.methodCache
    var method = cache[ADVANCE_METHOD]
    if (method == null) {
        val holder = HiddenClassLoader.loadClass(
            (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
            1225 - (ViewConfiguration.getEdgeSlop() shr 16),
            Color.blue(0) + 29
        ) as Class<*>
        // The (Object, Object) signature matches both invoke calls in decode, which pass the same
        // state twice.
        method = holder.getMethod(methodName(0, 0, 1), Any::class.java, Any::class.java)
        cache[ADVANCE_METHOD] = method
    }
    return method as Method
}

// Builds a helper method name from the encoded name bytes
private fun methodName(offset: Int, length: Int, start: Byte): String {
    // The first read happens after index is incremented, so nameBytes is read from position 4 - 3
    // * offset.
    var index = 3 - offset * 3
    val size = length * 4 + 1
    val source = nameBytes
    // The first byte is start * 2 + 103, so start 0 gives byte value 103 and start 1 gives 105.
    var current = start * 2 + 103
    val out = ByteArray(size)
    val last = size - 1
    var position = 0
    // Output length is length * 4 + 1; with length 0, as both callers pass, the loop returns after
    // one byte without reading nameBytes.
    while (true) {
        out[position] = current.toByte()
        index++
        if (position == last) {
            // ISO_8859_1 maps each byte to exactly one char.
            return String(out, Charsets.ISO_8859_1)
        }
        position++
        current += source[index]
    }
}

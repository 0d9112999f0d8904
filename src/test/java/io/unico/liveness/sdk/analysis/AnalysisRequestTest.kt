package io.unico.liveness.sdk.analysis

import io.unico.liveness.sdk.analysis.entity.Analysis
import io.unico.liveness.sdk.analysis.entity.RequestResult
import io.unico.liveness.sdk.analysis.entity.Resolution
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzMediaTag
import io.unico.liveness.sdk.core.statusListener
import io.unico.liveness.sdk.network.OzConnection
import io.unico.liveness.sdk.security.LicenseSource
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ForensicsServer

@RunWith(RobolectricTestRunner::class)
class AnalysisRequestTest {
    @Test
    fun serverAnalysisUploadsTheMediaAndMapsTheServersAnswerBackToIt() {
        val server = ForensicsServer("host@example.com", "secret")
        val url = server.start()
        try {
            val context = RuntimeEnvironment.getApplication()
            // the SDK starts behind its licence check, which refuses
            OzLivenessSDK.init(context, listOf(LicenseSource.LicenseFilePath(File(context.filesDir, "licence.jwt").path)))
            val token = CompletableFuture<String>()
            val connection = OzConnection.fromCredentials(url, "host@example.com", "secret")
            OzLivenessSDK.setApiConnection(connection, statusListener({ token.complete(it) }, { token.completeExceptionally(it) }))
            token.get(10, SECONDS)

            val photo = File(context.filesDir, "selfie.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            val media = OzAbstractMedia.OzDocumentPhoto(OzMediaTag.PhotoSelfie, photo.path)
            val result = CompletableFuture<RequestResult>()
            AnalysisRequest.Builder()
                .addAnalysis(Analysis(Analysis.Type.QUALITY, Analysis.Mode.SERVER_BASED, listOf(media)))
                .build()
                .run({ result.complete(it) }, { result.completeExceptionally(it) })

            val answer = result.get(30, SECONDS)
            val folder = server.folder(answer.folderId)
            val mediaId = folder.media[0].asJsonObject["media_id"].asString
            assertArrayEquals(byteArrayOf(1, 2, 3), folder.files[mediaId])
            val analysis = answer.analysisResults.single()
            assertEquals(folder.analyses[0].asJsonObject["analyse_id"].asString, analysis.analysisId)
            val source = analysis.resultMedia.single().sourceMedia
            assertEquals(media, source.ozMedia)
            assertEquals(mediaId, source.mediaId)
            assertEquals(Resolution.FAILED, answer.resolution)
        } finally {
            server.stop()
        }
    }
}

package io.unico.liveness.sdk.analysis

import android.content.Context

import io.unico.internal.OnDeviceAnalyzer as AnalysisPolicy
import io.unico.internal.MediaProcessor as LicensePolicy
import io.unico.internal.OnlineLicenseManager as MediaUploadPolicy
import io.unico.internal.AnalysisRunner as OzLicenseClientImpl
import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.analysis.entity.Analysis
import io.unico.liveness.sdk.analysis.entity.RequestResult
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.exceptions.NoAnalysisException
import io.unico.liveness.sdk.exceptions.NoMediaInAnalysisException
import io.unico.liveness.sdk.exceptions.OzException

class AnalysisRequest private constructor(
    var analyses: List<Analysis>,
    var mediaSet: Set<OzAbstractMedia>,
    internal val folderMeta: HashMap<String, String>,
    val folderId: String?
) {
    /**
     * Registers a listener for the progress of the analysis request.
     *
     * @param listener Listener to receive the progress and result of the request.
     * @return Object to perform an operation with the request.
     */
    fun run(listener: AnalysisListener): Cancelable {
        val offlineLicenseClient =
            OzLicenseClientImpl(
                OzLivenessSDK.service,
                MediaUploadPolicy.DEFAULT,
                AnalysisPolicy.DEFAULT,
                OzLivenessSDK.config,
                OzLivenessSDK.coroutineScope,
                LicensePolicy.DEFAULT
            )
        return offlineLicenseClient.analyze(this, listener)
    }

    /**
     * Registers a listener for the progress of the analysis request.
     *
     * @param onSuccess Returns a RequestResult in case of success
     * @param onError Returns an Exception in case of a mistake
     * @param onStatusChange Returns an AnalysisStatus that shows the status of the process
     * @return Object to perform an operation with the request.
     */
    fun run(
        onSuccess: (RequestResult) -> Unit,
        onError: (Exception) -> Unit,
        onStatusChange: ((AnalysisStatus) -> Unit)? = null
    ): Cancelable {
        val analysisListener = CallbackAnalysisListener(onError, onSuccess, onStatusChange)
        return this.run(analysisListener)
    }

    sealed class AnalysisStatus {
        data class UploadingMedia @JvmOverloads constructor(
            val media: OzAbstractMedia,
            val index: Int,
            val from: Int,
            val uploadCount: Int,
            val percentage: Int? = null
        ) : AnalysisStatus() {
            fun getString(context: Context): String {
                val stringId = when (media) {
                    is OzAbstractMedia.OzVideo -> R.string.network_upload_status_processing
                    else -> R.string.network_upload_status_processing_image
                }
                return context.getString(stringId)
            }
        }

        object RunningAnalysis : AnalysisStatus()
    }

    class Builder {
        private var analyses: MutableList<Analysis> = mutableListOf()
        private var mediaSet: MutableSet<OzAbstractMedia> = mutableSetOf()
        private var folderMeta: HashMap<String, String> = hashMapOf()
        private var folderId: String? = null

        /**
         * Adds analyses to the request to be executed once the run method is called.
         *
         * @param analyses Analyses to add to the request.
         * @return The instance of the builder with the analyses added.
         */
        fun addAnalyses(vararg analyses: Analysis): Builder {
            analyses.forEach { addAnalysis(it) }
            return this
        }

        /**
         * Adds an analysis to the request to be executed once the run method is called.
         *
         * @param analysis Analysis to add to the request; it must contain at least one media.
         * @return The instance of the builder with the analysis added.
         */
        fun addAnalysis(analysis: Analysis): Builder {
            if (analysis.mediaList.isEmpty()) throw NoMediaInAnalysisException(analysis)
            analyses = analyses.apply { add(analysis) }
            return this
        }

        /**
         * Adds media to the request
         *
         * @param media Media that will be uploaded with the request.
         * @return The instance of the builder with the media added.
         */
        fun uploadMedia(media: OzAbstractMedia): Builder {
            mediaSet.add(media)
            return this
        }

        /**
         * Adds metadata to the request
         *
         * @param metadata Key-value pairs with additional information about the media uploaded to this folder.
         * @return The instance of the builder with the metadata added.
         */
        fun addFolderMeta(vararg metadata: Pair<String, String>): Builder {
            metadata.forEach {
                val (key, value) = it
                folderMeta[key] = value
            }
            return this
        }

        /**
         * Adds a map with metadata to the request
         *
         * @param metadata Map with additional information about the media uploaded to this folder.
         * @return The instance of the builder with the metadata added.
         */
        fun addFolderMeta(metadata: Map<String, String>): Builder {
            folderMeta.putAll(metadata)
            return this
        }

        /**
         * Specifies the ID of the folder used by the request
         *
         * @param folderId Folder ID that will be used by the request
         * @return The instance of the builder with the folderId
         */
        fun setFolderId(folderId: String?): Builder {
            this.folderId = folderId
            return this
        }

        /**
         * Adds media to the request
         *
         * @param media Media that will be uploaded with the request.
         * @return The instance of the builder with the media added.
         */
        fun uploadMedia(vararg media: OzAbstractMedia): Builder {
            mediaSet.addAll(media)
            return this
        }

        /**
         * Adds analyses to the request
         *
         * @param analyses List of analyses to add to the request.
         * @return The instance of the builder with the analyses added.
         */
        fun addAnalyses(analyses: List<Analysis>): Builder {
            analyses.forEach { addAnalysis(it) }
            return this
        }

        /**
         * Adds media to the request
         *
         * @param media Media list that will be uploaded with the request.
         * @return The instance of the builder with the media added.
         */
        fun uploadMedia(media: List<OzAbstractMedia>): Builder {
            mediaSet.addAll(media)
            return this
        }

        fun build(): AnalysisRequest {
            if (mediaSet.isEmpty() && analyses.isEmpty()) throw NoAnalysisException()
            return AnalysisRequest(
                analyses = analyses,
                mediaSet = mediaSet,
                folderMeta = folderMeta,
                folderId = folderId
            )
        }
    }

    interface AnalysisListener {
        /**
         * Method executed once the request is completed
         *
         * @param analysisResult Result of the entire process
         */
        fun onSuccess(analysisResult: RequestResult)

        /**
         * Method executed in case of a fatal error during processing
         *
         * @param ex Exception describing the error
         */
        fun onError(ex: OzException)

        /**
         * Method executed during the process to notify the listener of the status of the process
         *
         * @param status Status to notify in which phase of the process it was
         */
        fun onStatusChange(status: AnalysisStatus) {}
    }
}

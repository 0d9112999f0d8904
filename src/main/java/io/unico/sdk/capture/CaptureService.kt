package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineDispatcher

/** The capture service that the handlers act through; [CaptureServiceImpl] is registered for it. */
interface CaptureService {
    /** Posts [body] for [transactionID]; a service with no server to post to answers a failure. */
    suspend fun send(transactionID: String, body: CaptureRequest): ApiResult<CaptureResponse> =
        ApiResult.Failure(NetworkError("no capture server"))

    class DefaultService() : CaptureService {
        private var dataSource: CaptureDataSource? = null
        private var dispatcher: CoroutineDispatcher? = null
        private var environment: CaptureEnvironment? = null

        /** The service over [dataSource], run on [dispatcher] in [environment]. */
        constructor(dataSource: CaptureDataSource, dispatcher: CoroutineDispatcher, environment: CaptureEnvironment) : this() {
            this.dataSource = dataSource
            this.dispatcher = dispatcher
            this.environment = environment
        }

        companion object
    }
}

package io.unico.sdk.capture

/** Where captures come from; [CaptureRepositoryImpl] is made over it. */
interface CaptureDataSource {
    suspend fun request(first: String, second: String, third: String): CaptureResult<Any?>

    companion object {
        /**
         * Asks the server through [apiClient] for the feature [first] (the path), naming the package
         * and the request in the headers; the answer's body is the result.
         */
        operator fun invoke(
            apiClient: ApiClient,
            localStorage: LocalStorage,
            deviceInfo: DeviceInfoProvider,
            configuration: SdkConfiguration,
        ): CaptureDataSource = object : CaptureDataSource {
            override suspend fun request(first: String, second: String, third: String): CaptureResult<Any?> = try {
                val headers = mapOf("X-Package-Name" to second, "X-Request-Id" to third)
                CaptureResult.Success(apiClient.request(ApiRequest(HttpMethod.GET, first, headers, "", null, String::class.java, "")))
            } catch (e: Exception) {
                CaptureResult.Failure(CaptureError.RequestFailed)
            }
        }

        /** The data source that the service locator hands out. */
        operator fun invoke(): CaptureDataSource = ServiceLocator.resolve(CaptureDataSource::class) as CaptureDataSource
    }
}

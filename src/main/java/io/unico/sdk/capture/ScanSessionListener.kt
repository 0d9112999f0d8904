package io.unico.sdk.capture

/** The face scan session as its controller drives it: the prediction, the validation and the way on. */
interface ScanSessionListener {
    fun auditTrail(): List<String> = emptyList()
    suspend fun fetchInfo(): PredictResponse?
    fun onValidatedResult(success: Boolean)
    fun onCancel()
    fun onNextStep(input: NextStepResponse)
    fun onFailure(hint: ProcessingError)
    fun validate(): Boolean
    fun onDone()
}

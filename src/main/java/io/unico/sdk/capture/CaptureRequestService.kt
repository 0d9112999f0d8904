package io.unico.sdk.capture

/** Sends what [CaptureFlow] captured; a success holds the answer that the host receives. */
interface CaptureRequestService {
    suspend fun send(data: SubmissionData): Outcome<String>
}

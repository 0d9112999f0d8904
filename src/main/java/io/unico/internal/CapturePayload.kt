package io.unico.internal

import bb.c_2

class CapturePayload(
    @field:c_2("hash") private val hash: String?,
    @field:c_2("iat") private val iat: Long,
    @field:c_2("tags") private val tags: List<String>,
    @field:c_2("front_camera") private val frontCamera: Boolean,
    @field:c_2("phone_info") private val phoneInfo: StatusListenerKt.AnalysisRequest.AnalysisSegment?,
    @field:c_2("event_session_id") private val eventSessionId: String,
    @field:c_2("media_meta_data") private val mediaMetaData: Map<String, String>,
    @field:c_2("runtime_params") private val runtimeParams: String?,
)

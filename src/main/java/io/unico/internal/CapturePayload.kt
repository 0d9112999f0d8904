/*
 * Holds one capture's fields for Gson, each private field written under its @SerializedName key;
 * the hash, the phone info and the runtime parameters are nullable.
 */
package io.unico.internal

import com.google.gson.annotations.SerializedName

/**
 * Every field is private with no accessor, so its values are set only through the constructor and
 * read only by Gson.
 */
class CapturePayload(
    @field:SerializedName("hash") private val hash: String?,
    @field:SerializedName("iat") private val iat: Long,
    @field:SerializedName("tags") private val tags: List<String>,
    @field:SerializedName("front_camera") private val frontCamera: Boolean,
    @field:SerializedName("phone_info") private val phoneInfo: Map<String, String>?,
    @field:SerializedName("event_session_id") private val eventSessionId: String,
    @field:SerializedName("media_meta_data") private val mediaMetaData: Map<String, String>,
    @field:SerializedName("runtime_params") private val runtimeParams: String?,
)

package io.unico.liveness.sdk.customization

import com.google.gson.annotations.SerializedName

/** A/B settings that the SDK received: plain keyed values and the rules of the on-device analysis. */
data class ABFlags @JvmOverloads constructor(
    @SerializedName("config")
    val config: Map<String, String> = emptyMap(),
    @SerializedName("podium_rules")
    val podiumRules: PodiumRules? = null,
) {
    /** A version of the on-device rules, as a base64 archive. */
    data class PodiumRules(
        @SerializedName("version")
        val version: String,
        @SerializedName("base64")
        val base64: String,
    )
}

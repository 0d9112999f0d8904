/*
 * Holds the license document as Kotlin types that Gson fills through SerializedName keys: the
 * payload nests feature flags, allowed app ids and configuration, which holds online license
 * details.
 */
package io.unico.liveness.sdk.security.model

import com.google.gson.annotations.SerializedName

data class LicensePayload(
    @SerializedName("expires")
    val expires: Float?,
    @SerializedName("features")
    val features: Features?,
    @SerializedName("app_ids")
    val appIds: List<String>?,
    @SerializedName("configs")
    val configs: LicenseConfigs?,
) {

    /**
     * JvmOverloads gives Java callers constructors that default any trailing arguments to null;
     * onlineLicense is a var, so it can be replaced after parsing.
     */
    data class LicenseConfigs @JvmOverloads constructor(
        @SerializedName("online_license")
        var onlineLicense: OnlineLicense? = null,
        @SerializedName("short_action_duration")
        val shortActionDuration: Int? = null,
        @SerializedName("master_license_public_key")
        val masterLicenceKey: String? = null,
        @SerializedName("custom_logo")
        val customLogo: Boolean? = null,
    )

    /**
     * A plain class, unlike its siblings, so it has no generated equals, hashCode, copy or
     * toString.
     */
    class OnlineLicense(
        @SerializedName("product_id")
        val productId: String?,
        @SerializedName("license_key")
        val licenseKey: String?,
        @SerializedName("web_api_url")
        val apiUrl: String?,
        @SerializedName("account_id")
        val accountId: String?,
        @SerializedName("rsa_public_key_base64")
        val publicKey: String?,
    )

    /**
     * Hyphenated JSON keys map to camel-case properties, such as version-on-screen to
     * showVersionNumber.
     */
    data class Features(
        @SerializedName("watermark")
        val watermark: Boolean?,
        @SerializedName("liveness")
        val liveness: Boolean?,
        @SerializedName("on-device-liveness")
        val onDeviceLiveness: Boolean?,
        @SerializedName("version-on-screen")
        val showVersionNumber: Boolean?,
    )
}

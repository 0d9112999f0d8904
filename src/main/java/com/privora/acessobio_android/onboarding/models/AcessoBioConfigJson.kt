package com.privora.acessobio_android.onboarding.models

import com.google.gson.annotations.SerializedName

/**
 * The host's JSON config asset, as Gson reads it.
 */
class AcessoBioConfigJson(
    @SerializedName("project_info") val projectInfo: ProjectInfo? = null,
    @SerializedName("client_info") val clientInfo: ClientInfo? = null,
    @SerializedName("host_info") val hostInfo: HostInfo? = null,
) {
    class ProjectInfo(
        @SerializedName("project_number") val projectNumber: String? = null,
        @SerializedName("project_id") val projectId: String? = null,
    )

    class ClientInfo(
        @SerializedName("mobilesdk_app_id") val mobilesdkAppId: String? = null,
        @SerializedName("android_client_info") val androidClientInfo: AndroidClientInfo? = null,
    )

    class AndroidClientInfo(
        @SerializedName("package_name") val packageName: String? = null,
    )

    class HostInfo(
        @SerializedName("host_info") val hostInfo: String? = null,
        @SerializedName("host_key") val hostKey: String? = null,
    )
}

/*
 * Converts the two onboarding config shapes into one AcessoBioConfig. Both mappers fill the same
 * six constructor arguments in the same order, and most missing values become empty strings.
 */
package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource
import com.privora.acessobio_android.onboarding.models.AcessoBioConfig
import com.privora.acessobio_android.onboarding.models.AcessoBioConfigJson

object AcessoBioConfigMapper {
    /**
     * Four nullable fields fall back to "". The bundleIdentifier and hostKey values are passed
     * through unchanged, so their nullability depends on the data source type.
     */
    @JvmStatic
    fun fromDataSource(config: AcessoBioConfigDataSource): AcessoBioConfig {
        return AcessoBioConfig(
            config.projectNumber ?: "",
            config.projectId ?: "",
            config.mobileSdkAppId ?: "",
            config.bundleIdentifier,
            config.hostInfo ?: "",
            config.hostKey
        )
    }

    /**
     * Every argument is read through a safe-call chain, so a null at any level, such as a missing
     * clientInfo or androidClientInfo, yields "" instead of throwing.
     */
    @JvmStatic
    fun fromJson(config: AcessoBioConfigJson): AcessoBioConfig {
        return AcessoBioConfig(
            config.projectInfo?.projectNumber ?: "",
            config.projectInfo?.projectId ?: "",
            config.clientInfo?.mobilesdkAppId ?: "",
            config.clientInfo?.androidClientInfo?.packageName ?: "",
            config.hostInfo?.hostInfo ?: "",
            config.hostInfo?.hostKey ?: ""
        )
    }
}

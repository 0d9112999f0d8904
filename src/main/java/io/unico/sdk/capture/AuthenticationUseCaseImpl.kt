package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.models.AcessoBioConfig

class AuthenticationUseCaseImpl(
    private val appInfo: AppInfoUseCase,
    private val remoteApi: RemoteApi,
    private val sessionStore: SessionStore,
) : AuthenticationUseCase {
    override fun authenticate(config: AcessoBioConfig): String {
        // A new authorisation ends the session granted under the one before.
        sessionStore.clear()
        val body = appInfo.appInfo().apply {
            addProperty("hostKey", config.hostKey)
            addProperty("bundleIdentifier", config.bundleIdentifier)
            addProperty("projectId", config.projectId)
            addProperty("projectNumber", config.projectNumber)
            addProperty("mobileSdkAppId", config.mobileSdkAppId)
            addProperty("hostInfo", config.hostInfo)
            addProperty("origin", SdkConfig.origin().first.name)
            addProperty("originVersion", SdkConfig.origin().second)
        }
        return remoteApi.authorize(body)
    }
}

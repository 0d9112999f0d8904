package io.unico.sdk.capture

import com.google.gson.JsonObject

class AppInfoUseCase(private val document: iAcessoBioDocument) {
    fun appInfo(): JsonObject = JsonObject().apply {
        addProperty("packageName", document.packageName())
        addProperty("appVersion", document.versionName())
    }
}

package io.unico.sdk.capture

/** Receives the kind of a config request or project info, or why it can't be used. */
interface ConfigCallback {
    fun onPartialRequest(request: PartialConfigRequest)

    fun onCompleteRequest(request: CompleteConfigRequest)

    fun onAlternateRequest(request: AlternateConfigRequest)

    fun onCompleteInfo(info: AcessoBioConfigJsonProjectInfo)

    fun onPartialInfo(info: AcessoBioConfigJsonProjectInfo)

    fun onConfigError(error: ConfigError)
}

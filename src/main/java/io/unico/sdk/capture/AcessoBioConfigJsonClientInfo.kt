/*
 * Wraps the two static handlers so that any Exception they throw is reported through the callback
 * as UNEXPECTED_ERROR.
 */
package io.unico.sdk.capture

class AcessoBioConfigJsonClientInfo(
	private val sendMessage: ConfigCallback,
	private val loaderResponse: AcessoBioConfigJson
) {
	fun processRequest(request: ConfigRequest) {
		// Only Exception is caught; an Error still propagates.
		try {
			AcessoBioConfigJson.handleRequest(sendMessage, request)
		} catch (e: Exception) {
			sendMessage.onConfigError(ConfigError.UNEXPECTED_ERROR)
		}
	}

	fun processProjectInfo(request: AcessoBioConfigJsonProjectInfo) {
		try {
			AcessoBioConfigJson.handleProjectInfo(sendMessage, request)
		} catch (e: Exception) {
			sendMessage.onConfigError(ConfigError.UNEXPECTED_ERROR)
		}
	}
}

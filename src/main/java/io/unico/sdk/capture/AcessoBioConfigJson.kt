/*
 * Sends configuration requests and project info on to the matching ConfigCallback method. Requests
 * are routed by their subtype. Project info goes to onCompleteInfo when every field is filled in.
 * It goes to onPartialInfo when only the url is present. Anything else is reported as
 * INVALID_CONFIG.
 */
package io.unico.sdk.capture

class AcessoBioConfigJson {
	companion object {
		/**
		 * True when the url is filled in.
		 */
		private fun hasUrl(loaderResponse: AcessoBioConfigJsonProjectInfo): Boolean {
			val url = loaderResponse.url
			return !(url == null || url.isBlank())
		}

		@JvmStatic
		fun handleRequest(
			sendMessage: ConfigCallback,
			request: ConfigRequest
		) {
			// Any other request type is reported as INVALID_CONFIG instead of being ignored.
			when (request) {
				is PartialConfigRequest -> sendMessage.onPartialRequest(request)
				is CompleteConfigRequest -> sendMessage.onCompleteRequest(request)
				is AlternateConfigRequest -> sendMessage.onAlternateRequest(request)
				else -> sendMessage.onConfigError(ConfigError.INVALID_CONFIG)
			}
		}

		@JvmStatic
		fun handleProjectInfo(
			sendMessage: ConfigCallback,
			loaderResponse: AcessoBioConfigJsonProjectInfo
		) {
			// The order matters: isComplete also needs the url, so testing hasUrl first would send
			// complete info to onPartialInfo.
			when {
				isComplete(loaderResponse) ->
					sendMessage.onCompleteInfo(loaderResponse)
				hasUrl(loaderResponse) ->
					sendMessage.onPartialInfo(loaderResponse)
				else ->
					sendMessage.onConfigError(ConfigError.INVALID_CONFIG)
			}
		}

		/**
		 * True when every field, the nested ones included, is filled in.
		 */
		private fun isComplete(loaderResponse: AcessoBioConfigJsonProjectInfo): Boolean {
			// Blank strings count as missing, the same as null, and a null bio makes all three
			// nested checks fail.
			val api = loaderResponse.api
			if (api != null && !api.isBlank()) {
				val secure = loaderResponse.secure
				if (secure != null && !secure.isBlank()) {
					val api2 = loaderResponse.bio?.api
					if (api2 != null && !api2.isBlank()) {
						val secure2 = loaderResponse.bio?.secure
						if (secure2 != null && !secure2.isBlank()) {
							val ws = loaderResponse.bio?.ws
							if (ws != null && !ws.isBlank()) {
								val url = loaderResponse.url
								if (url != null && !url.isBlank()) {
									return true
								}
							}
						}
					}
				}
			}
			return false
		}
	}
}

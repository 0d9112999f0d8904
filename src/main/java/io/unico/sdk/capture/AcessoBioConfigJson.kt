package io.unico.sdk.capture

import util.TextChecks

class AcessoBioConfigJson {
	companion object {
		/**
		 * True when the url is filled in.
		 */
		private fun hasUrl(loaderResponse: AcessoBioConfigJsonProjectInfo): Boolean {
			val url = loaderResponse.url
			return !(url == null || TextChecks.isBlank(url))
		}

		@JvmStatic
		fun handleRequest(
			sendMessage: ConfigCallback,
			request: ConfigRequest
		) {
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
			val api = loaderResponse.api
			if (api != null && !TextChecks.isBlank(api)) {
				val secure = loaderResponse.secure
				if (secure != null && !TextChecks.isBlank(secure)) {
					val api2 = loaderResponse.bio?.api
					if (api2 != null && !TextChecks.isBlank(api2)) {
						val secure2 = loaderResponse.bio?.secure
						if (secure2 != null && !TextChecks.isBlank(secure2)) {
							val ws = loaderResponse.bio?.ws
							if (ws != null && !TextChecks.isBlank(ws)) {
								val url = loaderResponse.url
								if (url != null && !TextChecks.isBlank(url)) {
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

/*
 * Assembles a JsonCaptureState from the SharedService and ContextService found in ServiceLocator,
 * and throws NotImplementedError with the type's simple name when either lookup yields null.
 */
package io.unico.sdk.capture

import org.json.JSONObject

internal object FocusableLookup : () -> JsonCaptureState {
  override fun invoke(): JsonCaptureState {
    val sharedService = ServiceLocator.get(SharedService::class) as SharedService?
      ?: throw NotImplementedError("${SharedService::class.simpleName}${"".intern()}")
    val contextService = ServiceLocator.get(ContextService::class) as ContextService?
      ?: throw NotImplementedError("${ContextService::class.simpleName}${"".intern()}")
    // Both JSONObject arguments are created new and empty on every call.
    return JsonCaptureState(
      sharedService,
      contextService,
      JSONObject(),
      JSONObject()
    )
  }
}

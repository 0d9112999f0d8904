package io.unico.sdk.capture

import org.json.JSONObject

/** A capture state kept as JSON, with the services that a named [CaptureModule] made it with. */
class JsonCaptureState(
    private val sharedService: SharedService,
    private val contextService: ContextService,
    private val values: JSONObject,
    private val extras: JSONObject,
)

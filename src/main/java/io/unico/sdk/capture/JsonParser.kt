package io.unico.sdk.capture

import com.google.gson.Gson

/** Reads and writes the JSON of the capture core. */
class JsonParser(val gson: Gson = Gson())

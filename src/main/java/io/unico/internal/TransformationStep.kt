package io.unico.internal

import com.google.gson.JsonElement

/** One step of an output's transformation, kept as the JSON that the specs give for it. */
data class TransformationStep(val value: JsonElement)

package io.unico.internal

import com.google.gson.annotations.SerializedName

/** A resolution of the camera, in pixels; [getCameraConfiguration] carries it beside the density. */
internal data class getCommon(
    @field:SerializedName("width") private val width: Int,
    @field:SerializedName("height") private val height: Int,
)

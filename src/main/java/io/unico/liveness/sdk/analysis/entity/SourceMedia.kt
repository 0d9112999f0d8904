/*
 * Holds one media item's optional wrapped media object, id, type, tags and name, all nullable, so
 * it can travel between Android components as a Parcelable.
 */
package io.unico.liveness.sdk.analysis.entity

import android.os.Parcelable
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel code; JvmOverloads lets Java callers omit trailing arguments,
 * which then default to null.
 */
@Parcelize
data class SourceMedia @JvmOverloads constructor(
        val ozMedia: OzAbstractMedia? = null,
        val mediaId: String? = null,
        val mediaType: String? = null,
        val tags: List<String>? = null,
        val originalName: String? = null,
) : Parcelable

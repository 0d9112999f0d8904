package io.unico.sdk.capture

import android.content.Context

/** The platform's features as [PlatformFeatureFactory] picks them for the device's API level. */
interface PlatformFeature

/** The features below API level 23. */
class LegacyPlatformFeature(private val context: Context) : PlatformFeature

/** The features from API level 23 on. */
class PlatformFeatureApi23(private val context: Context) : PlatformFeature

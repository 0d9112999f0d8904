/*
 * Chooses a platform feature implementation from the reported SDK level. It also offers a static
 * helper that forwards four arguments to an int-returning method, which is looked up by reflection
 * and kept in the shared method cache.
 */
package io.unico.sdk.capture

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioTrack
import android.os.Process
import android.view.ViewConfiguration
import java.lang.reflect.Method

class PlatformFeatureFactory(private val buildVersion: BuildVersion) {

    /**
     * Picks the implementation for API level 23 and above, or the legacy one below it.
     */
    @SuppressLint("NewApi")
    fun create(context: Context): PlatformFeature =
        when {
            // At the boundary, sdkInt 22 gets the legacy class and 23 gets PlatformFeatureApi23.
            buildVersion.sdkInt() < 23 -> LegacyPlatformFeature(context)
            else -> PlatformFeatureApi23(context)
        }

    companion object {

        // Forwards the call to a method resolved through the shared reflection cache
        @JvmStatic
        fun j(o: Any?, i: Int, o1: Any?, o2: Any?): Int {
            try {
                val methods = ReflectionCache.methods
                // The handle is cached under a fixed key, so the class load and lookup happen only
                // on the first call.
                var target = methods[-1131739624]
                if (target == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val sign = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
                    target = (ReflectionCache.loadClass(
                        142 - sign,
                        (Process.myPid() shr 22).toChar(),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 44
                    ) as Class<*>).getMethod("", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    methods[-1131739624] = target
                }
                return (target as Method).invoke(null, o, i, o1, o2) as Int
            } catch (e: Throwable) {
                // Unwraps the reflection exception so callers see the invoked method's own
                // throwable.
                throw e.cause ?: e
            }
        }
    }
}

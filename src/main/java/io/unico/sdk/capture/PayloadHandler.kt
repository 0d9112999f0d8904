package io.unico.sdk.capture

import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Passes a payload's content to the MapConsumer as a map when its kind is STANDARD and its format
 * is MAP, and returns whatever the consumer returns. Both when blocks are used as values, so each
 * must cover every case of its type. The unchecked cast assumes that MAP content is a String-keyed
 * map. The companion's computeLong forwards its four arguments to a method that it finds by
 * reflection and caches in ReflectionCache under a fixed key.
 */
class PayloadHandler(private val callback: MapConsumer) : PayloadProcessor {
    @Suppress("UNCHECKED_CAST")
    private fun handleByFormat(input: Payload): Any =
        when (input.format()) {
            Payload.Format.MAP ->
                callback.handle(input.content() as Map<String, Any?>)
        }

    override fun process(input: Payload): Any =
        when (input.kind()) {
            Payload.Kind.STANDARD -> handleByFormat(input)
        }

    companion object {
        // Computes a long through a reflectively resolved and cached method.
        @JvmStatic
        fun computeLong(first: Long, second: Long, third: Long, mode: Int): Long {
            try {
                val cache = ReflectionCache.cache
                var method = cache[472202916]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        TextUtils.getCapsMode("", 0, 0) + 186,
                        (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 38,
                    ) as Class<*>
                    method = owner.getMethod(
                        "",
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    )
                    cache[472202916] = method
                }
                return (method as Method).invoke(null, first, second, third, mode) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps failures, so the underlying cause is rethrown when there is
                // one.
                throw e.cause ?: e
            }
        }
    }
}

/*
 * Passes the media set name of a finished media result to the optional listener, or an empty
 * string when the result or its name is null.
 */
package io.unico.liveness.sdk.network

import io.unico.internal.OzAbstractMedia
import io.unico.liveness.sdk.core.StatusListener
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class MediaCallback(
    private val listener: StatusListener<String>?
) : Lambda<Unit>(1), Function1<OzAbstractMedia?, Unit> {

    override fun invoke(result: OzAbstractMedia?) {
        listener?.onSuccess(result?.mediaSetName() ?: "")
    }
}

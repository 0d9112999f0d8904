/*
 * Hands each progress value to the optional callback together with the session id; with no
 * callback it returns Unit.
 */
package io.unico.liveness.sdk.network

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda
import session.Session

internal class ProgressCallback(
    private val callback: ((Int, Int) -> Unit)?,
    private val session: Session
) : Lambda<Unit>(1), Function1<Int, Unit> {

    override fun invoke(progress: Int) = callback?.invoke(session.id, progress) ?: Unit
}

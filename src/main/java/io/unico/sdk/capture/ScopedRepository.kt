/*
 * Runs each fetch on the injected dispatcher and returns primarySource's Outcome unchanged.
 */
package io.unico.sdk.capture

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class ScopedRepository(
    private val primarySource: PrimarySource,
    private val dataSource: DataSource,
    private val dispatcher: CoroutineDispatcher
) : Repository, CoroutineScope {
    /**
     * The context holds only the dispatcher and no Job, so coroutines launched in this scope have
     * no common parent to cancel them.
     */
    override val coroutineContext: CoroutineContext
        get() = dispatcher

    override suspend fun fetch(value: String): Outcome<Payload> =
        withContext(coroutineContext) { primarySource.fetch(value) }
}

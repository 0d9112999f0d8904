/*
 * Declares a SessionRepository over a SessionDataSource and a SessionStorage; the class body
 * declares no members of its own.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.SessionRepositoryContract as SessionRepository
import io.unico.sdk.capture.SessionStore as SessionStorage

internal class SessionRepositoryImpl(
    private val dataSource: SessionDataSource,
    private val storage: SessionStorage
) : SessionRepository {

}

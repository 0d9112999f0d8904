/*
 * A suspend function object that authenticates the given connection through the service, builds a
 * token-based connection and an API client from the result, records them on the service by
 * connection type, and returns the token response.
 */
package io.unico.liveness.sdk.network

import io.unico.internal.ConnectionType as ApiType
import io.unico.internal.getLicenseManagersdk_8_12_5_serverBasedRelease as ForensicsApi
import io.unico.internal.OzAbstractMedia

// Authorizes the connection, then stores the resulting connection and API on the service.
internal class ApiAuthorizer(private val connection: OzConnection?, private val service: OzForensicsService, private val info: ApiType, private val flag: Boolean) : suspend () -> OzAbstractMedia? {

    override suspend fun invoke(): OzAbstractMedia? {
        var tokenResponse: OzAbstractMedia? = null
        var coreApi: ForensicsApi? = null
        var newConnection: OzConnection? = null

        // With a null connection nothing is authorized: null is stored and returned, and the
        // matching service fields are cleared.
        if (connection != null) {
            tokenResponse = service.authInternal(
                connection,
                info
            )

            // Keeps the original username on the token-based connection.
            newConnection = OzConnection.fromToken(
                connection.baseUrl,
                tokenResponse,
                connection.sslPins
            )
                .copy(username = connection.username)

            // The factory gets the inverted flag as its last argument.
            coreApi = service.apiFactory.create(
                connection,
                tokenResponse,
                info,
                !flag
            )
        }
        service.storeConnection(info, newConnection)

        // Types other than EVENTS and API only get the stored connection.
        when (info) {
            ApiType.EVENTS -> {
                service.eventsConnection = connection
                service.eventsApi = coreApi
            }
            ApiType.API -> {
                service.apiConnection = connection
                service.coreApi = coreApi
            }
            else -> {}
        }
        return tokenResponse
    }
}

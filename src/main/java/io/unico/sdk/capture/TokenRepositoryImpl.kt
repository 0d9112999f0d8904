package io.unico.sdk.capture

class TokenRepositoryImpl(private val remoteApi: RemoteApi) : TokenRepository {
    override fun getSession(authorization: String): AuthSession {
        val token = remoteApi.token(authorization)
        val configuration = remoteApi.configuration(token)
        return AuthSession(token, configuration.get("publicKey").asString)
    }
}

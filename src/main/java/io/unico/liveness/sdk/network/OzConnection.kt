/*
 * Holds the settings needed to connect to a server and get a token, as a Gson data class whose
 * JSON keys are fixed by SerializedName. Callers pick a companion factory, which sets the type and
 * fills only the fields that type uses, leaving the rest null. Pins default to an empty list and
 * can be replaced later through a copy.
 */
package io.unico.liveness.sdk.network

import com.google.gson.annotations.SerializedName
import io.unico.internal.OzAbstractMedia

/**
 * OzConnection
 *
 * This class represents the parameters needed to connect and obtain a token.
 */
data class OzConnection(
   @SerializedName("base_url") val baseUrl: String,
   @SerializedName("type") val type: Type,
   @SerializedName("username") val username: String? = null,
   @SerializedName("access_token") internal val accessToken: String? = null,
   @SerializedName("refresh_token") internal val refreshToken: String? = null,
   @SerializedName("expire_date") internal val expireDate: Long? = null,
   @SerializedName("password") internal val password: String? = null,
   @SerializedName("ssl_pins") internal val sslPins: List<SslPin> = listOf()
) {

   companion object {

      /**
       * Java callers see this as a static method; it forwards an empty pin list.
       */
      @JvmStatic
      fun fromCredentials(baseUrl: String, username: String, password: String) =
         fromCredentials(baseUrl, username, password, listOf())

      /**
       * The token fields stay null, since a credentials connection carries only username and
       * password.
       */
      @JvmStatic
      fun fromCredentials(
         baseUrl: String,
         username: String,
         password: String,
         sslPins: List<SslPin>
      ) = OzConnection(
         baseUrl = baseUrl,
         type = Type.CREDENTIALS,
         username = username,
         password = password,
         sslPins = sslPins
      )

      @JvmStatic
      fun fromServiceToken(baseUrl: String, accessToken: String) =
         fromServiceToken(baseUrl, accessToken, listOf())

      /**
       * The username, password, refresh token and expire date stay null; only the access token is
       * set.
       */
      @JvmStatic
      fun fromServiceToken(
         baseUrl: String,
         accessToken: String,
         sslPins: List<SslPin>
      ) =
         OzConnection(
            baseUrl = baseUrl,
            type = Type.TOKEN,
            accessToken = accessToken,
            sslPins = sslPins
         )

      /**
       * Fills the access token, refresh token and expire date from mediaSetName, mediaSet and
       * analysesId, in that order; JvmOverloads also emits a version without pins.
       */
      @JvmOverloads
      internal fun fromToken(
         baseUrl: String,
         media: OzAbstractMedia,
         sslPins: List<SslPin> = listOf()
      ) =
         OzConnection(
            baseUrl = baseUrl,
            type = Type.TOKEN,
            accessToken = media.mediaSetName(),
            refreshToken = media.mediaSet(),
            expireDate = media.analysesId(),
            sslPins = sslPins
         )
   }

   /** How the connection authorises: with a username and password, or with a token it already has. */
   enum class Type { CREDENTIALS, TOKEN }

   // Returns a copy of this connection with the given SSL pins
   fun setSslPins(sslPins: List<SslPin>) = copy(sslPins = sslPins)
}

/*
 * Converts a ConfigurationResponse into a Configuration, using an empty string when the response
 * value is null.
 */
package io.unico.sdk.capture

class ConfigurationMapper {

    companion object {

        @JvmStatic
        fun toConfiguration(response: ConfigurationResponse): Configuration {

            val config: String? = response.value()

            return Configuration(config ?: "")

        }

    }

}

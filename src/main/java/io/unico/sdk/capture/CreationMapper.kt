package io.unico.sdk.capture

/** Makes a [CreationResult] of the server's [CreationResponse]. */
class CreationMapper {
    companion object {
        @JvmStatic
        fun map(response: CreationResponse): CreationResult? = CreationResult(response.body.id)
    }
}

/*
 * Satisfies CheckLoader by returning whatever the wrapped Theme loads.
 */
package io.unico.sdk.capture

class NeutralSilhouette(
    private val theme: Theme
) : CheckLoader {
    override suspend fun load(): StyleResult? = theme.load()
}

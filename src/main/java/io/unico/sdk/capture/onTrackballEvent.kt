/*
 * Holds three strings and exposes only faceInference, through onErrorAcessoBio.
 */
package io.unico.sdk.capture

internal data class onTrackballEvent(private val session: kotlin.String, private val faceInference: kotlin.String, private val error: kotlin.String) {

    fun onErrorAcessoBio(): kotlin.String = this.faceInference
}

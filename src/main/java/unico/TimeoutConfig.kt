/*
 * Reads the session timeout from the call's arguments and falls back to 40.5 when the argument is
 * absent.
 */
package unico

import ve.ApiCall

class TimeoutConfig(
    val call: ApiCall
) {
    fun getSessionTimeout(): Double {
        val timeout = call.argument("set_timeout_session") as Double?
        return timeout ?: 40.5
    }
}

/*
 * Reports whether a permission's key is missing from the cache's non-collected variables, building
 * a new cache object on each call.
 */
package app.device2

import android.content.Context
import app.payload.Permission
import app.silent.cache.SilentSdkCache

class VariableFilter {
    companion object {
        fun isNotStored(context: Context, variable: Permission): Boolean {
            return !SilentSdkCache(context).getNonCollectedVariables().contains(variable.key)
        }
    }
}

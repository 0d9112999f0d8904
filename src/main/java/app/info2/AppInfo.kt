/*
 * Holds a fixed set of installed-app details and converts them to and from a flat JSON object with
 * one key per property. Equality, hashing and the string form use the same six properties, so an
 * instance rebuilt by fromJson from toJson output compares equal and hashes alike.
 */
package app.info2

import app.payload.JsonModel
import org.json.JSONObject

class AppInfo(
    val appName: String,
    val packageName: String,
    val versionName: String,
    val installTime: String,
    val lastUpdateTime: String,
    val versionCode: Int
) : JsonModel() {

    /**
     * Instances match only when all six values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppInfo) return false

        if (appName != other.appName) return false
        if (packageName != other.packageName) return false
        if (versionName != other.versionName) return false
        if (installTime != other.installTime) return false
        if (lastUpdateTime != other.lastUpdateTime) return false
        if (versionCode != other.versionCode) return false

        return true
    }

    override fun hashCode(): Int {
        var result = appName.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + versionName.hashCode()
        result = 31 * result + installTime.hashCode()
        result = 31 * result + lastUpdateTime.hashCode()
        // An Int's hash is its own value, so versionCode is added directly; a running value of 10
        // and code 3 give 313.
        result = 31 * result + versionCode
        return result
    }

    override fun toString(): String {
        return "AppInfo(appName=$appName, packageName=$packageName, versionName=$versionName, installTime=$installTime, lastUpdateTime=$lastUpdateTime, versionCode=$versionCode)"
    }

    /**
     * Keys match the names fromJson reads back.
     */
    override fun toJson(): String {
        val json = JSONObject()
        json.put("appName", appName)
        json.put("packageName", packageName)
        json.put("versionName", versionName)
        json.put("installTime", installTime)
        json.put("lastUpdateTime", lastUpdateTime)
        json.put("versionCode", versionCode)
        return json.toString()
    }

    companion object {
        /**
         * A missing key, or a versionCode that org.json cannot read as an int, throws
         * JSONException, so no partial AppInfo is built.
         */
        fun fromJson(json: String): AppInfo {
            val obj = JSONObject(json)
            return AppInfo(
                appName = obj.getString("appName"),
                packageName = obj.getString("packageName"),
                versionName = obj.getString("versionName"),
                installTime = obj.getString("installTime"),
                lastUpdateTime = obj.getString("lastUpdateTime"),
                versionCode = obj.getInt("versionCode")
            )
        }
    }
}

/*
 * Judges whether the device looks rooted by running independent heuristics and returning true as
 * soon as one fires. The checks cover build tags, known su and busybox file paths, installed
 * superuser packages, and whether a which lookup for su prints anything. No state is kept, so
 * every call repeats the checks.
 */
package app.device2

import android.content.Context
import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

object RootDetector {
    private val suBinaryPaths = listOf(
        "/system/xbin/su",
        "/system/bin/su",
        "/sbin/su",
        "/system/sd/xbin/su",
        "/system/bin/failsafe/su",
        "/data/local/su",
        "/su/bin/su",
        "/su/bin/busybox",
        "/system/xbin/busybox"
    )

    private val suPackageNames = listOf(
        "com.noshufou.android.su",
        "com.noshufou.android.su.elite",
        "eu.chainfire.supersu",
        "com.koushikdutta.superuser",
        "com.thirdparty.superuser",
        "com.yellowes.su"
    )

    private val suApkPaths = listOf(
        "/system/app/Superuser.apk",
        "/data/local/xbin/su",
        "/data/local/bin/su",
        "/system/xbin/daemonsu"
    )

    fun isRooted(context: Context): Boolean {
        // Short-circuit order puts the process-spawning which check last, so it runs only when
        // every cheaper check has returned false.
        return hasTestKeys() ||
                hasSuBinary() ||
                hasSuPackage(context) ||
                hasSuApk() ||
                canRunWhichSu()
    }

    private fun hasTestKeys(): Boolean {
        val buildTags = Build.TAGS
        return buildTags != null && buildTags.contains("test-keys")
    }

    private fun hasSuBinary(): Boolean {
        return suBinaryPaths.any { File(it).exists() }
    }

    private fun hasSuPackage(context: Context): Boolean {
        val pm = context.packageManager
        return suPackageNames.any { pkg ->
            try {
                // getPackageInfo throws when a package is absent. The catch turns that into false,
                // so any moves on to the next name.
                pm.getPackageInfo(pkg, 0) != null
            } catch (e: Exception) {
                // Package not found, continue checking
                false
            }
        }
    }

    private fun canRunWhichSu(): Boolean {
        return try {
            val input = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su")).inputStream
            // Any line of output means which found an su binary. Empty output, or a failure to
            // start the process, yields false.
            BufferedReader(InputStreamReader(input)).use { reader ->
                reader.readLine() != null
            }
        } catch (e: Exception) {
            // false expected if not rooted
            false
        }
    }

    private fun hasSuApk(): Boolean {
        return suApkPaths.any { File(it).exists() }
    }
}

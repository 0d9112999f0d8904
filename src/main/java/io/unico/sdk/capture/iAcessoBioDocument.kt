package io.unico.sdk.capture

import android.content.pm.PackageManager

/** The host app as the server sees it: its package and version. */
class iAcessoBioDocument(
    private val configuration: SdkConfiguration,
    private val packageManager: PackageManager,
    private val packageName: String,
) {
    fun packageName(): String = packageName

    fun versionName(): String? =
        configuration.getBuild().name ?: packageManager.getPackageInfo(packageName, 0).versionName
}

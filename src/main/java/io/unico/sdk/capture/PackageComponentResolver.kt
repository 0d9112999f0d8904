/*
 * Resolves a LookupRequest against this app's own package as PackageManager reports it. resolve
 * first maps each requested name through nameResolver as a package query, dropping names it cannot
 * map, and stores the list in cachedNames. metaDataResult and firstMatch read that list, so they
 * only see names from the latest resolve call. Activities and providers are matched by component
 * name, meta-data by key presence.
 */
package io.unico.sdk.capture

import android.content.pm.ComponentInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

internal class PackageComponentResolver(
    private val nameResolver: NameResolver,
    private val packageManager: PackageManager,
    private val packageName: String
) : ConfigResolver {

    /**
     * Written by resolve before dispatch; it is null only before the first resolve.
     */
    private var cachedNames: List<String>? = null

    override fun resolve(source: LookupRequest): LookupResult {
        val names = source.names()
        val mapping = names.mapNotNull { name ->
            nameResolver.resolve(NameQuery(name, QueryType.PACKAGE))
        }
        this.cachedNames = mapping
        return when (source.kind()) {
            LookupKind.PROVIDER -> resultFor((source.kind()))
            LookupKind.META_DATA -> metaDataResult()
            LookupKind.ACTIVITY -> resultFor((source.kind()))
        }
    }

    private fun metaDataResult(): LookupResult {
        val keys = this.cachedNames

        if (keys != null) {
            var index = 0
            while (index < keys.size) {
                val key = keys[index]
                // Package info is fetched again for each key; the first key present wins, in
                // cachedNames order.
                val metaData = getPackageInfo(PackageManager.GET_META_DATA).applicationInfo!!.metaData

                if (metaData?.containsKey(key) == true) {
                    return LookupResult(
                        LookupKind.META_DATA,
                        ResultStatus.FOUND,
                        ResultValueFactory.create(key)
                    )
                }
                index++
            }
        }
        return LookupResult(LookupKind.META_DATA, ResultStatus.NOT_FOUND, null)
    }

    /**
     * A null or blank match is reported as NOT_FOUND with no value.
     */
    private fun resultFor(identifier: LookupKind): LookupResult {
        val resolved = firstMatch(componentsFor(identifier))
        return if (resolved == null || resolved.isBlank()) {
            LookupResult(identifier, ResultStatus.NOT_FOUND, null)
        } else {
            LookupResult(identifier, ResultStatus.FOUND, ResultValueFactory.create(resolved))
        }
    }

    /**
     * Any kind other than ACTIVITY reads providers; null component arrays become an empty list.
     */
    private fun componentsFor(identifier: LookupKind): List<ComponentInfo> {
        return if (identifier == LookupKind.ACTIVITY) {
            val packageInfo = getPackageInfo(PackageManager.GET_ACTIVITIES)
            packageInfo.activities?.toList().orEmpty()
        } else {
            val packageInfo = getPackageInfo(PackageManager.GET_PROVIDERS)
            packageInfo.providers?.toList().orEmpty()
        }
    }

    private fun getPackageInfo(flags: Int): PackageInfo = packageManager.getPackageInfo(this.packageName, flags)


    /**
     * The outer loop over keys gives key order priority: the first key that names any component is
     * returned, even when another key matches an earlier component.
     */
    private fun firstMatch(list: List<ComponentInfo>): String? {
        val keys = this.cachedNames

        if (keys != null) {
            var index = 0
            while (index < keys.size) {
                val key = keys[index]
                var secondIndex = 0

                while (true) {
                    if (secondIndex >= list.size) break
                    val name = list[secondIndex]
                    if (name.name == key) {
                        return name.name
                    }
                    secondIndex++
                }
                index++
            }
        }
        return null
    }
}

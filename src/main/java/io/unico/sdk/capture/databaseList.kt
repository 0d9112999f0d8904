package io.unico.sdk.capture

/** Sends the pair of texts that [getAttributeResolutionStack] gives it; the result holds a value or an error. */
interface databaseList {
    suspend fun onErrorAcessoBio(request: getExternalFilesDirs): getParentForAccessibility<Any?>
}

package io.unico.sdk.capture

object DynamicStringsMapper {
    @JvmStatic
    fun toDynamicStrings(config: DynamicStringsConfig?): Map<Int, String> = config?.strings ?: emptyMap()
}

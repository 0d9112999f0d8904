package app.payload

/**
 * A variable the server may ask not to collect; key is its name in the token's
 * list_variables_not_collect.
 */
enum class Permission(val key: String) {
    DEVICE_INFO("deviceInfo"),
    DEVICE_NAME("deviceName"),
    ELECTRIC_QUANTITY("electricQuantity"),
    IMEI("imei"),
    TELEPHONY("telephony")
}

package io.unico.sdk.capture

/** The name under which [UserBroadcastSupplier] makes an [enforcePermission]. */
typealias UserBroadcastServiceImpl = enforcePermission

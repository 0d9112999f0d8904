package io.unico.sdk.capture

class DefaultSharedService(val shared: SharedDependency?) : SharedService

package io.unico.sdk.capture

class UserBroadcastServiceImpl(val dependency: CaptureDependency) : UserBroadcastService

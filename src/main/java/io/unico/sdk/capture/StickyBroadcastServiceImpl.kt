package io.unico.sdk.capture

class StickyBroadcastServiceImpl(val dependency: CaptureDependency) : StickyBroadcastService

package io.unico.sdk.capture

class DefaultReentryHandler : ReentryHandler

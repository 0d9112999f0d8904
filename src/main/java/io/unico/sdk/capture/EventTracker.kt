package io.unico.sdk.capture

class EventTracker

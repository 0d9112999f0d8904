package io.unico.sdk.capture

/** The queue of analytics events. */
class EventQueue

package io.unico.sdk.capture

/** What handles a capture screen's re-entry; ActivityReenterFactory makes the default one. */
interface ReentryHandler

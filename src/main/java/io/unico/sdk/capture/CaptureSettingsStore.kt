package io.unico.sdk.capture

/** Keeps the capture settings; the service locator hands it out. */
interface CaptureSettingsStore

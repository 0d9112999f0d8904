package io.unico.sdk.capture

class PreferencesStore

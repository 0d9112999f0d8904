package io.unico.sdk.capture

class FeatureFlags

package io.unico.sdk.capture

interface SdkInjections

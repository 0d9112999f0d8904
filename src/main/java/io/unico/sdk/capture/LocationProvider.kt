package io.unico.sdk.capture

class LocationProvider

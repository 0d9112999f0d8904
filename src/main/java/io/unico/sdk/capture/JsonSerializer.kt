package io.unico.sdk.capture

class JsonSerializer

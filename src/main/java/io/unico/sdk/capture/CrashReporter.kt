package io.unico.sdk.capture

class CrashReporter

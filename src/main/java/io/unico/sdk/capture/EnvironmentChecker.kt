package io.unico.sdk.capture

class EnvironmentChecker

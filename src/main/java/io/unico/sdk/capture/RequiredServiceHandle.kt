package io.unico.sdk.capture

class RequiredServiceHandle(service: RequiredService) : ServiceHandle(service)

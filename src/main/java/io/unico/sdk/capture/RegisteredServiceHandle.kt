package io.unico.sdk.capture

class RegisteredServiceHandle(service: RegisteredService) : ServiceHandle(service)

package io.unico.sdk.capture

class FeatureGatewayImpl(val dependency: BaseDependency) : FeatureGateway

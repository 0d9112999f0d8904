package io.unico.sdk.capture

/** The gateway that [FeatureGatewayFactory] makes. */
interface FeatureGateway

package io.unico.sdk.capture

/** The repository that [FeatureRepositoryFactory] makes. */
interface FeatureRepository

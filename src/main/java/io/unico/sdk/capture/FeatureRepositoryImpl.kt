package io.unico.sdk.capture

class FeatureRepositoryImpl(val dependency: BaseDependency) : FeatureRepository

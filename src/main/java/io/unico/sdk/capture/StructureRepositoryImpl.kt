package io.unico.sdk.capture

class StructureRepositoryImpl(val service: StructureService) : StructureRepository

package io.unico.sdk.capture

class NodeInfoRepositoryImpl(val service: NodeInfoService) : NodeInfoRepository

package io.unico.sdk.capture

/** The [autofill] component made from the node info repository and the content listener. */
class dispatchProvideStructure(
    private val nodeInfo: NodeInfoRepository,
    private val listener: setOnReceiveContentListener
) : autofill

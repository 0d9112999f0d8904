package io.unico.sdk.capture

class DefaultCapturePreparer : CapturePreparer

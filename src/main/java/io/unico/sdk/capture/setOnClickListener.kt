package io.unico.sdk.capture

class setOnClickListener(val click: callOnClick) : onFocusChanged

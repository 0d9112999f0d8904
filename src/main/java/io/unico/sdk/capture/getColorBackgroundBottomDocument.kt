package io.unico.sdk.capture

/** The document part of a capture screen; it gives its stored text like a [getColorBackgroundPopupError]. */
interface getColorBackgroundBottomDocument : getColorBackgroundPopupError

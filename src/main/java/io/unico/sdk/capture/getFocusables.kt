package io.unico.sdk.capture

/** What [setKeyboardNavigationCluster] gives from its [findViewsWithText]; its callers use no member of it. */
interface getFocusables

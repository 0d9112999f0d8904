/*
 * Maps each onboarding OriginType to the OriginPlatform of the same name. JvmName makes Java
 * callers see this function as a static method of DocumentXActivity.
 */
@file:JvmName("DocumentXActivity")

package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.types.OriginType

internal fun toOriginPlatform(type: OriginType): OriginPlatform =
    when (type) {
        OriginType.ANDROID -> OriginPlatform.ANDROID
        OriginType.FLUTTER -> OriginPlatform.FLUTTER
        OriginType.REACT_NATIVE -> OriginPlatform.REACT_NATIVE
    }

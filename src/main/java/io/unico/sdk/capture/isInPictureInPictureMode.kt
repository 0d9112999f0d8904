package io.unico.sdk.capture

/** What [PictureInPictureStateFactory] makes; its callers use no member of it. */
interface isInPictureInPictureMode

package io.unico.sdk.capture

/** The description that [DescriptionLambda] supplies. */
class Description(val dependency: DescriptionSource)

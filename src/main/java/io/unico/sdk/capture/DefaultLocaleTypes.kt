package io.unico.sdk.capture

class DefaultLocaleTypes : LocaleTypes

package io.unico.sdk.capture

class DefaultMimeTypesComponent(val dependency: MimeTypesDependency) : MimeTypesComponent

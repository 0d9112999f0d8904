package io.unico.sdk.capture

class DefaultMimeTypesComponent(val dependency: MimeTypesDependency) : MimeTypesComponent {
    override fun onUserClosedCameraManually(input: Any?): Any? = dependency
}

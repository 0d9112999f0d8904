/*
 * Sends error text to the take-picture button's show method from a suspending call.
 */
package io.unico.sdk.capture

class ErrorHandler(
    private val takePictureButton: TakePictureButton
) {

    suspend fun handle(text: String) {
        takePictureButton.show(text)
    }

}

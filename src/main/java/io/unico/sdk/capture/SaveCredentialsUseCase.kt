/*
 * Passes userId and token unchanged, in that order, to CredentialsStore.save.
 */
package io.unico.sdk.capture

class SaveCredentialsUseCase(private val store: CredentialsStore) {

    fun execute(userId: String, token: String) {
        store.save(
            userId,
            token
        )
    }

}

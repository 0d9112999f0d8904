package io.unico.sdk.capture

import io.unico.sdk.capture.ServiceLocator

object clearFocus {
    // Registra no ServiceLocator a fábrica de cada tipo
    private fun registerFactories() {
        ServiceLocator.onErrorAcessoBio(setNextFocusUpId::class) { setNextFocusUpId() }
        ServiceLocator.onErrorAcessoBio(setNextFocusRightId::class) { setNextFocusRightId() }
        ServiceLocator.onErrorAcessoBio(getNextFocusUpId::class) { getNextFocusUpId() }
        ServiceLocator.onErrorAcessoBio(getNextFocusRightId::class) { getNextFocusRightId() }

        // isShown é montado a partir das dependências já registradas
        ServiceLocator.onErrorAcessoBio(isShown::class, ShownResolver)
    }

    // Retorna um setAccessibilityHeading que faz os registros ao ser executado
    @JvmStatic
    fun heading(): setAccessibilityHeading {
        return setAccessibilityHeading {
            registerFactories()
        }
    }
}

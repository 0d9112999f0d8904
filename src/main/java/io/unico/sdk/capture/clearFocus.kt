package io.unico.sdk.capture

import io.unico.sdk.capture.ServiceLocator as focusSearch

object clearFocus {
    // Registra no focusSearch a fábrica de cada tipo
    private fun registerFactories() {
        focusSearch.onErrorAcessoBio(setNextFocusUpId::class) { setNextFocusUpId() }
        focusSearch.onErrorAcessoBio(setNextFocusRightId::class) { setNextFocusRightId() }
        focusSearch.onErrorAcessoBio(getNextFocusUpId::class) { getNextFocusUpId() }
        focusSearch.onErrorAcessoBio(getNextFocusRightId::class) { getNextFocusRightId() }

        // isShown é montado a partir das dependências já registradas
        focusSearch.onErrorAcessoBio(isShown::class, ShownResolver)
    }

    // Retorna um setAccessibilityHeading que faz os registros ao ser executado
    @JvmStatic
    fun heading(): setAccessibilityHeading {
        return setAccessibilityHeading {
            registerFactories()
        }
    }
}

/*
 * Builds a ViewModel by finding the initializers registered for the requested class and running
 * them, or throws IllegalArgumentException when none is registered.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelInitializerFactory(
    private vararg val initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {
    // Every matching initializer runs; the result of the last one is used.
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T = initializers.filter { it.viewModelClass == modelClass }
        .map { it.initializer(extras) as? T }
        .lastOrNull() ?: throw IllegalArgumentException(
        "No initializer set for given class ${modelClass.name}"
    )
}

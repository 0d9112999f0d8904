/*
 * Collects initializers in the order they are added and hands them to a
 * ViewModelInitializerFactory.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class ViewModelFactoryBuilder {
    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        initializers.add(ViewModelInitializer(clazz.java, initializer))
    }

    /**
     * The list is copied here, so initializers added after build never reach a factory that was
     * already built.
     */
    fun build(): ViewModelProvider.Factory = ViewModelInitializerFactory(
        *initializers.toTypedArray()
    )
}

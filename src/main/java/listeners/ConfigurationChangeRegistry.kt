/*
 * Declares adding and removing Consumer<Configuration> listeners; implementations decide when a
 * Configuration is delivered.
 */
package listeners

import android.content.res.Configuration

import androidx.core.util.Consumer

interface ConfigurationChangeRegistry {

    fun addOnConfigurationChangedListener(listener: Consumer<Configuration>)

    fun removeOnConfigurationChangedListener(
        listener: Consumer<Configuration>
    )
}

package io.unico.sdk.capture

import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceLocatorTest {
    @Test
    fun moduleRegistryIsOneInstanceWhileFactoriesMakeNewOnes() {
        ServiceLocator.loadModules(listOf(ListenerModule))
        assertSame(ServiceLocator.resolve(ListenerRegistry::class), ServiceLocator.get(ListenerRegistry::class))

        ServiceLocator.register(StringBuilder::class) { StringBuilder() }
        assertNotSame(ServiceLocator.resolve(StringBuilder::class), ServiceLocator.find(StringBuilder::class))
    }
}

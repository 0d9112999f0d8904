package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.AcessoBio
import example.ExampleHost
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InjectionModulesTest {
    @Test
    fun loaderRunsItsInjectionModulesWhoseFactoriesMakeNewInstances() {
        AcessoBio(Robolectric.buildActivity(ExampleHost.Host::class.java).setup().get())
        val first = ServiceLocator.AcessoBioListener(setNextFocusUpId::class)
        assertTrue(first is setNextFocusUpId)
        assertNotSame(first, ServiceLocator.AcessoBioListener(setNextFocusUpId::class))
        assertTrue(ServiceLocator.resolve(CaptureService::class) is CaptureService.DefaultService)
    }

    @Test
    fun theInjectionProviderHandsOnTheRegisteredDependency() {
        val dependency = object : InjectedDependency {}
        ServiceLocator.registerFactory(InjectedDependency::class) { dependency }
        // the provider is internal to its package: reached as the loader reaches its pieces
        val provider = Class.forName("com.privora.acessobio_android.onboarding.UnicoCheckLoaderLoadSdkInjections18")
            .getField("INSTANCE").get(null) as Function0<*>
        val injection = provider() as UnicoCheckLoaderloadSdkInjections113
        assertSame(dependency, injection.dependency)
    }
}

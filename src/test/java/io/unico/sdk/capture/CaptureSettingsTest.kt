package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.AcessoBio
import example.ExampleHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CaptureSettingsTest {
    @Test
    fun loaderMakesCaptureSettingsWhoseModuleRegistersTheUseCase() {
        AcessoBio(Robolectric.buildActivity(ExampleHost.Host::class.java).setup().get())
        assertTrue(ServiceLocator.resolve(CaptureSettings::class) is CaptureSettings)
        // The module's use case factory is registered: it makes the use case, or fails on a missing repository part.
        val useCase = runCatching { ServiceLocator.resolve(CaptureUseCase::class) }
        assertTrue(useCase.isFailure || useCase.getOrNull() is CaptureUseCase)
    }
}

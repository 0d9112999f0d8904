package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.AcessoBio
import example.ExampleHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.CaptureServer

@RunWith(RobolectricTestRunner::class)
class CaptureSettingsTest {
    @Test
    fun loaderMakesCaptureSettingsWhoseModuleRegistersTheUseCase() {
        AcessoBio(Robolectric.buildActivity(ExampleHost.Host::class.java).setup().get())
        assertTrue(ServiceLocator.resolve(CaptureSettings::class) is CaptureSettings)
        // The module registers the use case and the data source that its repository is made over.
        assertTrue(ServiceLocator.resolve(CaptureUseCase::class) is CaptureUseCase)
        val server = CaptureServer(emptyMap())
        System.setProperty(RemoteApi.SERVER_URL, server.start())
        try {
            // The server refuses a request without a token: the data source answers with the failure.
            val repository = ServiceLocator.resolve(CaptureRepository::class) as CaptureRepository
            val result = runBlocking { repository.request("configuration", "com.privora.acessobio_android", "1") }
            assertSame(CaptureError.RequestFailed, (result as CaptureResult.Failure).error)
        } finally {
            server.stop()
        }
    }
}

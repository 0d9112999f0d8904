/*
 * Binds each dependency type in this package to the factory that builds it, by passing the type
 * and the factory to ServiceLocator.onErrorAcessoBio. None of these types is registered until
 * onUserClosedCameraManually runs, so locator lookups for them depend on that call happening
 * first. Factories are passed as function values: objects such as ReflectiveStringLambda, which is
 * a () -> bindIsolatedService, or function references.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.CaptureReceiver
import io.unico.sdk.capture.CaptureSession
import io.unico.sdk.capture.InstrumentationService
import io.unico.sdk.capture.PermissionService
import io.unico.sdk.capture.ServiceHandle
import io.unico.sdk.capture.ServiceGroup
import io.unico.sdk.capture.ServiceLocator
import io.unico.sdk.capture.StartService
import io.unico.sdk.capture.StickyBroadcastService
import io.unico.sdk.capture.UserBroadcastService

/**
 * A single shared instance that implements startManagingCursor, so callers reach the registration
 * step through that interface.
 */
object getAssets : startManagingCursor {

    // Registers the factory used to build each dependency type.
    override fun onUserClosedCameraManually() {
        // The registrations run in the order written; for a type registered twice,
        // onErrorAcessoBio decides which factory the locator keeps.
        ServiceLocator.onErrorAcessoBio(
            sendOrderedBroadcast::class,
            OrderedBroadcastProvider
        )
        ServiceLocator.onErrorAcessoBio(
            UserBroadcastService::class,
            UserBroadcastSupplier
        )
        ServiceLocator.onErrorAcessoBio(
            ServiceHandle::class,
            AssetsLookup
        )
        ServiceLocator.onErrorAcessoBio(
            CaptureReceiver::class,
            ReceiverSupplier
        )
        ServiceLocator.onErrorAcessoBio(
            removeStickyBroadcastAsUser::class,
            AssetsSupplier
        )
        ServiceLocator.onErrorAcessoBio(
            stopService::class,
            BioStopSupplier
        )
        ServiceLocator.onErrorAcessoBio(
            PermissionService::class,
            PermissionProviderLambda
        )
        ServiceLocator.onErrorAcessoBio(
            sendStickyBroadcast::class,
            StickyBroadcastProvider
        )
        ServiceLocator.onErrorAcessoBio(
            CaptureSession::class,
            SessionSupplier
        )
        // Calling this factory runs ReflectiveStringLambda.invoke, which returns the service built
        // by its createService.
        ServiceLocator.onErrorAcessoBio(
            bindIsolatedService::class,
            ReflectiveStringLambda
        )
        ServiceLocator.onErrorAcessoBio(
            startService::class,
            StartServiceSupplier
        )
        ServiceLocator.onErrorAcessoBio(
            bindService::class,
            BioErrorSupplier
        )
        ServiceLocator.onErrorAcessoBio(
            bindServiceAsUser::class,
            BindServiceAsUserLookup
        )
        ServiceLocator.onErrorAcessoBio(
            getSystemServiceName::class,
            ServiceNameSupplier
        )
        // A function reference stands in as the factory here; ServiceGroup below is registered the
        // same way.
        ServiceLocator.onErrorAcessoBio(
            StartService::class,
            StartServiceProvider::createStartService
        )
        ServiceLocator.onErrorAcessoBio(
            StickyBroadcastService::class,
            StickyBroadcastSupplier
        )
        ServiceLocator.onErrorAcessoBio(
            ServiceGroup::class,
            ServiceGroupProvider::createServiceGroup
        )
        // CaptureReceiver was already registered above with ReceiverSupplier; this second call
        // passes ReceiverProvider for the same type.
        ServiceLocator.onErrorAcessoBio(
            CaptureReceiver::class,
            ReceiverProvider
        )
        ServiceLocator.onErrorAcessoBio(
            sendStickyOrderedBroadcast::class,
            SendStickyOrderedBroadcastSupplier
        )
        // PermissionService was already registered above with PermissionProviderLambda; this
        // second call passes ServicePermissionLookup for the same type.
        ServiceLocator.onErrorAcessoBio(
            PermissionService::class,
            ServicePermissionLookup
        )
        ServiceLocator.onErrorAcessoBio(
            InstrumentationService::class,
            InstrumentationLookup
        )
        ServiceLocator.onErrorAcessoBio(
            unbindService::class,
            UnbindServiceSupplier
        )
    }
}

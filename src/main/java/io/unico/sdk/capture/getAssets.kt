package io.unico.sdk.capture

import io.unico.sdk.capture.CaptureReceiver as registerReceiver
import io.unico.sdk.capture.CaptureReceiver as unregisterReceiver
import io.unico.sdk.capture.CaptureSession as sendOrderedBroadcastAsUser
import io.unico.sdk.capture.InstrumentationService as startInstrumentation
import io.unico.sdk.capture.PermissionService as checkCallingPermission
import io.unico.sdk.capture.PermissionService as checkPermission
import io.unico.sdk.capture.ServiceHandle as sendStickyOrderedBroadcastAsUser
import io.unico.sdk.capture.ServiceGroup as updateServiceGroup
import io.unico.sdk.capture.ServiceLocator
import io.unico.sdk.capture.StartService as startForegroundService
import io.unico.sdk.capture.StickyBroadcastService as removeStickyBroadcast
import io.unico.sdk.capture.UserBroadcastService

object getAssets : startManagingCursor {

    // Registers the factory used to build each dependency type.
    override fun onUserClosedCameraManually() {
        ServiceLocator.onErrorAcessoBio(
            sendOrderedBroadcast::class,
            OrderedBroadcastProvider
        )
        ServiceLocator.onErrorAcessoBio(
            UserBroadcastService::class,
            UserBroadcastSupplier
        )
        ServiceLocator.onErrorAcessoBio(
            sendStickyOrderedBroadcastAsUser::class,
            AssetsLookup
        )
        ServiceLocator.onErrorAcessoBio(
            unregisterReceiver::class,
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
            checkCallingPermission::class,
            PermissionProviderLambda
        )
        ServiceLocator.onErrorAcessoBio(
            sendStickyBroadcast::class,
            StickyBroadcastProvider
        )
        ServiceLocator.onErrorAcessoBio(
            sendOrderedBroadcastAsUser::class,
            SessionSupplier
        )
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
        ServiceLocator.onErrorAcessoBio(
            startForegroundService::class,
            StartServiceProvider::createStartService
        )
        ServiceLocator.onErrorAcessoBio(
            removeStickyBroadcast::class,
            StickyBroadcastSupplier
        )
        ServiceLocator.onErrorAcessoBio(
            updateServiceGroup::class,
            ServiceGroupProvider::createServiceGroup
        )
        ServiceLocator.onErrorAcessoBio(
            registerReceiver::class,
            ReceiverProvider
        )
        ServiceLocator.onErrorAcessoBio(
            sendStickyOrderedBroadcast::class,
            SendStickyOrderedBroadcastSupplier
        )
        ServiceLocator.onErrorAcessoBio(
            checkPermission::class,
            ServicePermissionLookup
        )
        ServiceLocator.onErrorAcessoBio(
            startInstrumentation::class,
            InstrumentationLookup
        )
        ServiceLocator.onErrorAcessoBio(
            unbindService::class,
            UnbindServiceSupplier
        )
    }
}

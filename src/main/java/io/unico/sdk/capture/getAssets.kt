package io.unico.sdk.capture

import io.unico.sdk.capture.CaptureReceiver as registerReceiver
import io.unico.sdk.capture.CaptureReceiver as unregisterReceiver
import io.unico.sdk.capture.CaptureSession as sendOrderedBroadcastAsUser
import io.unico.sdk.capture.InstrumentationService as startInstrumentation
import io.unico.sdk.capture.PermissionService as checkCallingPermission
import io.unico.sdk.capture.PermissionService as checkPermission
import io.unico.sdk.capture.ServiceHandle as sendStickyOrderedBroadcastAsUser
import io.unico.sdk.capture.ServiceGroup as updateServiceGroup
import io.unico.sdk.capture.ServiceLocator as requireViewById
import io.unico.sdk.capture.StartService as startForegroundService
import io.unico.sdk.capture.StickyBroadcastService as removeStickyBroadcast
import io.unico.sdk.capture.UserBroadcastService as sendStickyBroadcastAsUser

object getAssets : startManagingCursor {

    // Registers the factory used to build each dependency type.
    override fun onUserClosedCameraManually() {
        requireViewById.onErrorAcessoBio(
            sendOrderedBroadcast::class,
            OrderedBroadcastProvider
        )
        requireViewById.onErrorAcessoBio(
            sendStickyBroadcastAsUser::class,
            UserBroadcastSupplier
        )
        requireViewById.onErrorAcessoBio(
            sendStickyOrderedBroadcastAsUser::class,
            AssetsLookup
        )
        requireViewById.onErrorAcessoBio(
            unregisterReceiver::class,
            ReceiverSupplier
        )
        requireViewById.onErrorAcessoBio(
            removeStickyBroadcastAsUser::class,
            AssetsSupplier
        )
        requireViewById.onErrorAcessoBio(
            stopService::class,
            BioStopSupplier
        )
        requireViewById.onErrorAcessoBio(
            checkCallingPermission::class,
            PermissionProviderLambda
        )
        requireViewById.onErrorAcessoBio(
            sendStickyBroadcast::class,
            StickyBroadcastProvider
        )
        requireViewById.onErrorAcessoBio(
            sendOrderedBroadcastAsUser::class,
            SessionSupplier
        )
        requireViewById.onErrorAcessoBio(
            bindIsolatedService::class,
            ReflectiveStringLambda
        )
        requireViewById.onErrorAcessoBio(
            startService::class,
            StartServiceSupplier
        )
        requireViewById.onErrorAcessoBio(
            bindService::class,
            BioErrorSupplier
        )
        requireViewById.onErrorAcessoBio(
            bindServiceAsUser::class,
            BindServiceAsUserLookup
        )
        requireViewById.onErrorAcessoBio(
            getSystemServiceName::class,
            ServiceNameSupplier
        )
        requireViewById.onErrorAcessoBio(
            startForegroundService::class,
            StartServiceProvider::createStartService
        )
        requireViewById.onErrorAcessoBio(
            removeStickyBroadcast::class,
            StickyBroadcastSupplier
        )
        requireViewById.onErrorAcessoBio(
            updateServiceGroup::class,
            ServiceGroupProvider::createServiceGroup
        )
        requireViewById.onErrorAcessoBio(
            registerReceiver::class,
            ReceiverProvider
        )
        requireViewById.onErrorAcessoBio(
            sendStickyOrderedBroadcast::class,
            SendStickyOrderedBroadcastSupplier
        )
        requireViewById.onErrorAcessoBio(
            checkPermission::class,
            ServicePermissionLookup
        )
        requireViewById.onErrorAcessoBio(
            startInstrumentation::class,
            InstrumentationLookup
        )
        requireViewById.onErrorAcessoBio(
            unbindService::class,
            UnbindServiceSupplier
        )
    }
}

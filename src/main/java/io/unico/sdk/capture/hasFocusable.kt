package io.unico.sdk.capture

import android.content.Context
import io.unico.sdk.capture.CaptureComponent as setAccessibilityPaneTitle
import io.unico.sdk.capture.CaptureListener as sendAccessibilityEventUnchecked
import io.unico.sdk.capture.ContextComponent as isAttachedToWindow
import io.unico.sdk.capture.EventHandler as onPopulateAccessibilityEvent
import io.unico.sdk.capture.LayoutChangeListener as addOnLayoutChangeListener
import io.unico.sdk.capture.NodeInfoRepository
import io.unico.sdk.capture.ScrollListener as setOnScrollChangeListener
import io.unico.sdk.capture.StructureRepository as onProvideStructure
import io.unico.sdk.capture.ServiceLocator

object hasFocusable {
    @JvmStatic
    fun onErrorAcessoBio(context: Context, productId: String): setAccessibilityHeading =
        setAccessibilityHeading { onUserClosedCameraManually(productId, context) }

    private fun onUserClosedCameraManually(productId: String, context: Context) {
        ServiceLocator.onErrorAcessoBio(onPopulateAccessibilityEvent::class, EventProviderLambda)
        ServiceLocator.onErrorAcessoBio(NodeInfoRepository::class, ReflectiveNodeInfoLoader)
        ServiceLocator.onErrorAcessoBio(sendAccessibilityEvent::class, KeyedStringDecryptor)
        ServiceLocator.onErrorAcessoBio(setAccessibilityPaneTitle::class, CameraProviderLambda)
        ServiceLocator.onErrorAcessoBio(onFocusChanged::class, StringDecryptor)
        ServiceLocator.onErrorAcessoBio(hasExplicitFocusable::class, ExplicitFocusableProvider)
        ServiceLocator.onErrorAcessoBio(
            onInitializeAccessibilityEvent::class,
            AccessibilityEventProvider
        )
        ServiceLocator.onErrorAcessoBio(announceForAccessibility::class, CaptureProviderLambda)
        ServiceLocator.onErrorAcessoBio(sendAccessibilityEventUnchecked::class, ReflectiveDecoderLambda)
        ServiceLocator.onErrorAcessoBio(
            removeOnLayoutChangeListener::class,
            ListenerProviderLambda(productId)
        )
        ServiceLocator.onErrorAcessoBio(setNextFocusUpId::class, NextFocusUpFactory)
        ServiceLocator.onErrorAcessoBio(addOnLayoutChangeListener::class, LayoutChangeListenerFactory)
        ServiceLocator.onErrorAcessoBio(
            setOnScrollChangeListener::class,
            ScrollListenerFactoryLambda
        )
        ServiceLocator.onErrorAcessoBio(setKeyboardNavigationCluster::class, CameraSessionFactory)
        ServiceLocator.onErrorAcessoBio(isFocusable::class, FocusableFactory(context))
        ServiceLocator.onErrorAcessoBio(isAttachedToWindow::class, ContextSupplier(context))
        ServiceLocator.onUserClosedCameraManually(
            onProvideStructure::class,
            ReflectiveStructureLoader
        )
    }
}

package io.unico.sdk.capture

import android.content.Context
import io.unico.sdk.capture.CaptureComponent as setAccessibilityPaneTitle
import io.unico.sdk.capture.CaptureListener as sendAccessibilityEventUnchecked
import io.unico.sdk.capture.ContextComponent as isAttachedToWindow
import io.unico.sdk.capture.EventHandler as onPopulateAccessibilityEvent
import io.unico.sdk.capture.LayoutChangeListener as addOnLayoutChangeListener
import io.unico.sdk.capture.NodeInfoRepository as createAccessibilityNodeInfo
import io.unico.sdk.capture.ScrollListener as setOnScrollChangeListener
import io.unico.sdk.capture.StructureRepository as onProvideStructure
import io.unico.sdk.capture.ServiceLocator as focusSearch

object hasFocusable {
    @JvmStatic
    fun onErrorAcessoBio(context: Context, productId: String): setAccessibilityHeading =
        setAccessibilityHeading { onUserClosedCameraManually(productId, context) }

    private fun onUserClosedCameraManually(productId: String, context: Context) {
        focusSearch.onErrorAcessoBio(onPopulateAccessibilityEvent::class, EventProviderLambda)
        focusSearch.onErrorAcessoBio(createAccessibilityNodeInfo::class, ReflectiveNodeInfoLoader)
        focusSearch.onErrorAcessoBio(sendAccessibilityEvent::class, KeyedStringDecryptor)
        focusSearch.onErrorAcessoBio(setAccessibilityPaneTitle::class, CameraProviderLambda)
        focusSearch.onErrorAcessoBio(onFocusChanged::class, StringDecryptor)
        focusSearch.onErrorAcessoBio(hasExplicitFocusable::class, ExplicitFocusableProvider)
        focusSearch.onErrorAcessoBio(
            onInitializeAccessibilityEvent::class,
            AccessibilityEventProvider
        )
        focusSearch.onErrorAcessoBio(announceForAccessibility::class, CaptureProviderLambda)
        focusSearch.onErrorAcessoBio(sendAccessibilityEventUnchecked::class, ReflectiveDecoderLambda)
        focusSearch.onErrorAcessoBio(
            removeOnLayoutChangeListener::class,
            ListenerProviderLambda(productId)
        )
        focusSearch.onErrorAcessoBio(setNextFocusUpId::class, NextFocusUpFactory)
        focusSearch.onErrorAcessoBio(addOnLayoutChangeListener::class, LayoutChangeListenerFactory)
        focusSearch.onErrorAcessoBio(
            setOnScrollChangeListener::class,
            ScrollListenerFactoryLambda
        )
        focusSearch.onErrorAcessoBio(setKeyboardNavigationCluster::class, CameraSessionFactory)
        focusSearch.onErrorAcessoBio(isFocusable::class, FocusableFactory(context))
        focusSearch.onErrorAcessoBio(isAttachedToWindow::class, ContextSupplier(context))
        focusSearch.onUserClosedCameraManually(
            onProvideStructure::class,
            ReflectiveStructureLoader
        )
    }
}

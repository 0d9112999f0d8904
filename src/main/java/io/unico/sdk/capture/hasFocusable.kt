/*
 * Exposes one entry point that takes a Context and a product id. It returns a
 * setAccessibilityHeading whose lambda registers the package's providers with ServiceLocator, each
 * under its key class. The registrations happen only when that lambda runs, not when
 * onErrorAcessoBio is called. productId reaches only ListenerProviderLambda, and context reaches
 * only FocusableFactory and ContextSupplier.
 */
package io.unico.sdk.capture

import android.content.Context
import io.unico.sdk.capture.CaptureComponent
import io.unico.sdk.capture.CaptureListener
import io.unico.sdk.capture.ContextComponent
import io.unico.sdk.capture.EventHandler
import io.unico.sdk.capture.LayoutChangeListener
import io.unico.sdk.capture.NodeInfoRepository
import io.unico.sdk.capture.ScrollListener
import io.unico.sdk.capture.StructureRepository
import io.unico.sdk.capture.ServiceLocator

object hasFocusable {
    @JvmStatic
    fun onErrorAcessoBio(context: Context, productId: String): setAccessibilityHeading =
        setAccessibilityHeading { onUserClosedCameraManually(productId, context) }

    /**
     * Most providers are shared singleton objects, but ListenerProviderLambda, FocusableFactory
     * and ContextSupplier are built anew on each run from the arguments.
     */
    private fun onUserClosedCameraManually(productId: String, context: Context) {
        ServiceLocator.onErrorAcessoBio(EventHandler::class, EventProviderLambda)
        ServiceLocator.onErrorAcessoBio(NodeInfoRepository::class, ReflectiveNodeInfoLoader)
        ServiceLocator.onErrorAcessoBio(sendAccessibilityEvent::class, KeyedStringDecryptor)
        ServiceLocator.onErrorAcessoBio(CaptureComponent::class, CameraProviderLambda)
        ServiceLocator.onErrorAcessoBio(onFocusChanged::class, StringDecryptor)
        ServiceLocator.onErrorAcessoBio(hasExplicitFocusable::class, ExplicitFocusableProvider)
        ServiceLocator.onErrorAcessoBio(
            onInitializeAccessibilityEvent::class,
            AccessibilityEventProvider
        )
        ServiceLocator.onErrorAcessoBio(announceForAccessibility::class, CaptureProviderLambda)
        ServiceLocator.onErrorAcessoBio(CaptureListener::class, ReflectiveDecoderLambda)
        ServiceLocator.onErrorAcessoBio(
            removeOnLayoutChangeListener::class,
            ListenerProviderLambda(productId)
        )
        ServiceLocator.onErrorAcessoBio(setNextFocusUpId::class, NextFocusUpFactory)
        ServiceLocator.onErrorAcessoBio(LayoutChangeListener::class, LayoutChangeListenerFactory)
        ServiceLocator.onErrorAcessoBio(
            ScrollListener::class,
            ScrollListenerFactoryLambda
        )
        ServiceLocator.onErrorAcessoBio(setKeyboardNavigationCluster::class, CameraSessionFactory)
        // Both providers keep the context passed in, so whatever they build later refers to this
        // same Context.
        ServiceLocator.onErrorAcessoBio(isFocusable::class, FocusableFactory(context))
        ServiceLocator.onErrorAcessoBio(ContextComponent::class, ContextSupplier(context))
        // Unlike the registrations above, this last one goes through onUserClosedCameraManually
        // rather than onErrorAcessoBio.
        ServiceLocator.onUserClosedCameraManually(
            StructureRepository::class,
            ReflectiveStructureLoader
        )
    }
}

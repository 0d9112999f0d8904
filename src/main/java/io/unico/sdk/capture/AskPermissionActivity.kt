/*
 * Bridges a camera capture flow to its collaborators and runs background work on a coroutine
 * dispatcher, IO by default. Most interface calls are forwarded straight to the getColorBackground
 * or draw collaborator. Two groups of state are kept between calls. An error kind and message
 * stored by onErrorAcessoBio(detectCameraError, errorMessage) are later read by
 * onSystemChangedTypeCameraTimeoutFaceInference(). A growing getParams list and a flag are rebuilt
 * and sent on every onSystemClosedCameraTimeoutSession(backendAbTest, esigPageParam). Supplying
 * userId and sessionId starts an asynchronous parameter load whose result goes to draw.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

internal class AskPermissionActivity(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val onUserClosedCameraManually: getColorBackground,
    private val AcessoBioListener: getColorBackgroundBottomDocument,
    private val onSystemChangedTypeCameraTimeoutFaceInference: UnicoCheckLoader,
    private val onErrorAcessoBio: draw,
    private val onSystemClosedCameraTimeoutSession: UnicoCheckLoaderloadSdkInjections19
) : getColorTextButtonPopupError, CoroutineScope {

    /**
     * Holds only the dispatcher and no Job, so each launch starts an independent root coroutine
     * that no parent can cancel.
     */
    override val coroutineContext: CoroutineContext = dispatcher

    /**
     * Flag and list build up across calls to the getParams overload; nothing in this class resets
     * them.
     */
    private var startdefault: Boolean = false
    private val start = mutableListOf<getParams>()

    private fun setCameraBioManager() {
        launch(coroutineContext) {
            // Hands the raw continuation to the loader, which either returns the value at once or
            // suspends and resumes later; because the continuation is uninterceptable, the code
            // after resumption runs on whatever thread the loader resumes it on.
            val cameraParameter = suspendCoroutineUninterceptedOrReturn<obtainStyledAttributes?> {
                onSystemChangedTypeCameraTimeoutFaceInference.onUserClosedCameraManually(it)
            }

            // Hands a copy of the loaded parameters (all null when none were loaded) to the session
            onErrorAcessoBio.onSystemClosedCameraTimeoutSession(
                obtainStyledAttributes(
                    cameraParameter?.AcessoBioListener(),
                    cameraParameter?.onErrorAcessoBio(),
                    cameraParameter?.onSystemClosedCameraTimeoutSession(),
                    cameraParameter?.onSystemChangedTypeCameraTimeoutFaceInference(),
                    cameraParameter?.onUserClosedCameraManually(),
                    cameraParameter?.CameraXBaseActivity(),
                    cameraParameter?.AskPermissionActivity(),
                    cameraParameter?.let {
                        obtainStyledAttributes.onUserClosedCameraManually(
                            arrayOf<Any?>(it),
                            -1121062850,
                            1121062851,
                            System.identityHashCode(it)
                        ) as String?
                    },
                    cameraParameter?.start(),
                    cameraParameter?.startdefault(),
                    cameraParameter?.setAnalizy()
                )
            )
        }
    }

    /**
     * The read happens inside a coroutine on the scope's dispatcher, not on the caller's thread,
     * and its result is then passed to draw.onErrorAcessoBio.
     */
    override fun onSystemClosedCameraTimeoutSession() {
        launch {
            val value = onSystemClosedCameraTimeoutSession.read()
            onErrorAcessoBio.onErrorAcessoBio(value)
        }
    }

    override fun AskPermissionActivity() {
        onUserClosedCameraManually.onSystemClosedCameraTimeoutSession()
    }

    /**
     * Four calls in a fixed order: draw's session call, a getString report with all three fields
     * null, draw's onUserClosedCameraManually, then the same call on getColorBackground.
     */
    override fun onUserClosedCameraManually() {
        onErrorAcessoBio.onSystemClosedCameraTimeoutSession()
        onErrorAcessoBio.onSystemChangedTypeCameraTimeoutFaceInference(
            getString(
                null,
                null,
                null
            )
        )
        onErrorAcessoBio.onUserClosedCameraManually()
        onUserClosedCameraManually.onUserClosedCameraManually()
    }

    override fun startdefault() {
        onErrorAcessoBio.onSystemChangedTypeCameraTimeoutFaceInference()
    }

    override fun CameraXBaseActivity() {
        onErrorAcessoBio.onUserClosedCameraManually()
    }

    override fun AcessoBioListener() {
        onErrorAcessoBio.AcessoBioListener()
    }

    /**
     * Only records the kind and message for the later getTransform build, and always reports
     * success.
     */
    override fun onErrorAcessoBio(
        detectCameraError: openFileOutput,
        errorMessage: String
    ): Boolean {
        this.CameraXBaseActivity = detectCameraError
        this.onRequestPermissionsResult = errorMessage
        return true
    }

    override fun onErrorAcessoBio(): Boolean {
        return onUserClosedCameraManually.onErrorAcessoBio(
            AcessoBioListener.onSystemChangedTypeCameraTimeoutFaceInference()
        )
    }

    /**
     * Uses whatever kind and message were last stored; before any store it sends
     * openFileOutput.onErrorAcessoBio with an empty message.
     */
    override fun onSystemChangedTypeCameraTimeoutFaceInference(): Boolean? {
        return onErrorAcessoBio.onUserClosedCameraManually(
            getTransform(
                onRequestPermissionsResult,
                CameraXBaseActivity,
                deleteSharedPreferences.onSystemClosedCameraTimeoutSession
            )
        )
    }

    override fun onSystemClosedCameraTimeoutSession(
        alternateMode: Boolean,
        label: String?,
        transform: setTransform?
    ): String? {
        // getColorBackground is called before the availability is chosen, so it runs even when
        // draw's result is null.
        onUserClosedCameraManually.onErrorAcessoBio()
        // For example, alternateMode false selects
        // isAvailable.onSystemChangedTypeCameraTimeoutFaceInference, while true selects
        // isAvailable.AcessoBioListener.
        val availability = if (alternateMode) {
            isAvailable.AcessoBioListener
        } else {
            isAvailable.onSystemChangedTypeCameraTimeoutFaceInference
        }
        return onErrorAcessoBio.onUserClosedCameraManually(availability, label, transform)
    }

    override fun onSystemChangedTypeCameraTimeoutFaceInference(
        userId: String,
        sessionId: String
    ): Boolean {
        // Both ids are handed to getColorBackground before the load is launched; the method
        // returns true without waiting for the load.
        onUserClosedCameraManually.onSystemClosedCameraTimeoutSession(userId)
        onUserClosedCameraManually.onSystemChangedTypeCameraTimeoutFaceInference(sessionId)
        setCameraBioManager()
        return true
    }

    override fun onUserClosedCameraManually(tag: getAttributionTag) {
        onUserClosedCameraManually.AcessoBioListener(tag)
    }

    override fun onErrorAcessoBio(challenge: getProjectId): Boolean {
        return onUserClosedCameraManually.onErrorAcessoBio(challenge)
    }

    override fun onUserClosedCameraManually(path: getPackageResourcePath) {
        onUserClosedCameraManually.onUserClosedCameraManually(path)
    }

    override fun onRequestPermissionsResult(): String? {
        return onErrorAcessoBio.onSystemClosedCameraTimeoutSession()
    }

    override fun start(): String? {
        return onErrorAcessoBio.onErrorAcessoBio()
    }
    /**
     * Defaults read by getTransform until onErrorAcessoBio(detectCameraError, errorMessage)
     * replaces them.
     */
    private var CameraXBaseActivity = openFileOutput.onErrorAcessoBio
    private var onRequestPermissionsResult = ""

    override fun onSystemChangedTypeCameraTimeoutFaceInference(fps: Int) {
        onUserClosedCameraManually.onSystemChangedTypeCameraTimeoutFaceInference(fps)
    }

    override fun onSystemClosedCameraTimeoutSession(
        backendAbTest: Boolean?,
        esigPageParam: getParams
    ) {
        // Each param is appended, even a repeated one, and a null flag keeps the previous value.
        // For example, calls (null, p1), (true, p2), (null, p3) send false with [p1], then true
        // with [p1, p2], then true with [p1, p2, p3].
        start.add(esigPageParam)
        startdefault = backendAbTest ?: startdefault
        onUserClosedCameraManually.AcessoBioListener(getClassLoader(startdefault, start))
    }

    /**
     * The three counts are forwarded unchanged and in the same order.
     */
    override fun onSystemChangedTypeCameraTimeoutFaceInference(
        totalPageSteps: Long,
        currentStep: Long,
        mandatoryPages: Long
    ) {
        onUserClosedCameraManually.onUserClosedCameraManually(
            totalPageSteps,
            currentStep,
            mandatoryPages
        )
    }

    override fun onSystemChangedTypeCameraTimeoutFaceInference(param: lockCanvas) {
        onErrorAcessoBio.onUserClosedCameraManually(param)
    }

    /**
     * Unlike the all-null report on user close, this one carries the code and the message, and the
     * middle field stays null.
     */
    override fun onSystemClosedCameraTimeoutSession(code: Int, message: String) {
        onErrorAcessoBio.onSystemChangedTypeCameraTimeoutFaceInference(
            getString(
                code,
                null,
                message
            )
        )
    }

    override fun onSystemClosedCameraTimeoutSession(screenValue: Long) {
        onUserClosedCameraManually.onUserClosedCameraManually(screenValue)
    }
}

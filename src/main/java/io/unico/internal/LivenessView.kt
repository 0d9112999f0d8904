/*
 * Drives a liveness-check camera screen as an interface of default methods. setupViews styles the
 * toolbar, centre hint, logo, version label and anti-scam banner from the UICustomization. The
 * presenter then calls the Screen overrides to move hints, run the scan sweep, react to low light
 * and finish. The implementer supplies the binding, contexts, customization and the mutable fields
 * lowLightWasDetected, scanAnimator and currentIcon, which these methods read and write between
 * calls. Work that needs measured sizes is posted to rootLayout, and onFinished hops to the UI
 * thread and ends in the implementer's finish.
 */
package io.unico.internal

import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.ColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.res.ResourcesCompat
import com.airbnb.lottie.value.LottieValueCallback
import io.unico.internal.ActivityActionBinding as LivenessBinding
import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.core.OzLivenessResultCode
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.Icon
import io.unico.liveness.sdk.customization.Image
import io.unico.liveness.sdk.customization.Orientation
import io.unico.liveness.sdk.customization.UICustomization
import androidx.core.widget.TextViewCompat
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath

interface LivenessView: LivenessContract.Screen {
    val localeContext: Context?
    fun getActivity(): Activity?
    val binding: LivenessBinding?
    val actions: List<OzAction>
    /**
     * Gates toggleDebugVisualization; when false, tapping the version label does nothing.
     */
    val allowDebugVisualization: Boolean
    val customization: UICustomization
    /**
     * Set by the first onLowLightDetected that runs the theme, brightness and event steps, so
     * later calls only update the hint.
     */
    var lowLightWasDetected: Boolean
    /**
     * Holds the running scan sweep so stopScanAnimation can cancel it; restartScan clears it.
     */
    var scanAnimator: ViewPropertyAnimator?
    var currentIcon: Icon?
    val presenter: LivenessContract.Presenter?

    override fun setFaceFitted(faceFitted: Boolean) {
        // Writes only when the value differs, so repeated reports of the same state leave
        // frameView untouched.
        if (binding?.frameView?.faceFitted != faceFitted) {
            binding?.frameView?.faceFitted = faceFitted
        }
    }

    /**
     * applyCenterHint installs the watcher that keeps the hint's visibility in step with its text,
     * so hint text set before this runs would not update visibility.
     */
    fun setupViews(binding: LivenessBinding) {
        binding.applyToolbar()
        binding.applyCenterHint()
        binding.applyLightIcon()
        binding.applyVersionLabel()
        binding.setupClickListeners()
        applyAntiScam(binding)
    }

    fun attachPresenter(binding: LivenessBinding) {
        // Hands the presenter the binding and the root layout's context; with no presenter this
        // does nothing.
        presenter?.attachView(binding, binding.rootLayout.context)
    }

    override fun updateFrameWidth(frameWidth: Float) {
        val binding = binding ?: return

        // Posted to rootLayout so frameView and antiscamLayout sizes are read after the queued
        // layout pass rather than now.
        binding.rootLayout.post {
            binding.layoutOverlays(frameWidth)
        }
    }

    override fun onLowLightDetected(brightness: Float) {
        // The low-light hint and its icon are shown on every call; only the steps below are
        // limited to the first detection, and only when useMainCamera is off.
        showHintText(R.string.action_hint_no_face_and_dark, customization.faceFrameCustomization.visualization.icons.lightOn)
        if (!lowLightWasDetected && !OzLivenessSDK.config.useMainCamera) {
            // Recolours the screen in light mode unless the app's default night mode is already
            // MODE_NIGHT_NO.
            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
                applyLightTheme()
            }

            getActivity()?.let {
                // Ramps the window brightness from its current value to the maximum 1.0 over 250
                // ms; a window that sets none (a value below 0) goes to 1.0 at once.
                ValueAnimator.ofFloat(
                    it.window.attributes.screenBrightness.takeIf { value -> value >= 0F } ?: 1.0F,
                    1.0F
                ).apply {
                    addUpdateListener { animator -> applyBrightnessOnUiThread(it, animator) }
                    duration = 250
                    interpolator = DecelerateInterpolator()
                    start()
                }
            }

            // Records a single low-light event carrying the measured brightness.
            EventLogger.dispatch(
                arrayOf<Any?>(
                    AnalyticsEvent.Type.LOW_LIGHT,
                    AnalyticsEvent.Details(lowLight = true, brightness = brightness),
                    null,
                    false,
                    12,
                    null
                ),
                1361562286, -1361562286, 12
            )
            lowLightWasDetected = true
        }
    }

    /**
     * Puts the hint back at its configured vertical percent (45 if none) and shows the
     * intermediate OK text; reached from restartScan after each full sweep.
     */
    private fun showReadyHint(binding: LivenessBinding) {
        binding.postVerticalPosition(
            customization.centerHintCustomization.verticalPosition?.toInt() ?: 45
        )
        binding.centerText.text = getLocalizedString(R.string.action_hint_OK_intermediate)
    }

    override fun showHintText(hintTextRes: Int, icon: Icon?) {
        // A null localeContext sets null text, which CenterHintTextWatcher turns into a hidden
        // hint.
        binding?.centerText?.text = localeContext?.getText(hintTextRes)
        // Animated icons play only when hintAnimation.hideAnimation is off; otherwise, and for any
        // other icon, the animation is torn down and currentIcon cleared, so the same icon can be
        // shown again later.
        if (icon is Icon.AnimatedIcon &&
            !customization.hintAnimation.hideAnimation
        ) {
            binding?.showAnimatedIcon(icon)
        } else {
            currentIcon = null
            binding?.frameView?.setGradientOrientation(null)
            binding?.lottieView?.visibility = android.view.View.GONE
            binding?.run {
                lottieView.cancelAnimation()
            }
        }
    }

    override fun startScanAnimation() {
        val binding = binding ?: return

        // Posted so the rootLayout and centerText heights are measured when the sweep's target is
        // computed.
        binding.rootLayout.post {
            binding.scanDownwards()
        }
    }

    override fun stopScanAnimation() {
        // Cancelling skips the withEndAction callbacks, so the flash and restartScan never run;
        // the hint then returns to its configured position.
        scanAnimator?.cancel()
        binding?.postVerticalPosition(
            customization.centerHintCustomization.verticalPosition?.toInt() ?: 45
        )
    }

    override fun showRepeatDialog() {
        // The presenter is told on any dismissal, whether by the OK button or otherwise.
        AlertDialog.Builder(uiContext)
            .setTitle(getLocalizedString(R.string.alert_dialog_fail_action_title))
            .setMessage(getLocalizedString(R.string.action_repeat))
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener {
                presenter?.onRepeatDialogDismissed()
            }
            .show()
    }

    // Recolours the screen with the default customization in light mode
    private fun applyLightTheme() {
        val context = uiContext
        // A fresh default UICustomization is used rather than the screen's own, so light-mode
        // colours come from defaults, resolved through a context forced to UI_MODE_NIGHT_NO.
        val customization = UICustomization()
        val newConfig = Configuration(context.resources.configuration).apply {
            uiMode = Configuration.UI_MODE_NIGHT_NO
        }
        val lightContext = context.applicationContext.createConfigurationContext(newConfig)

        binding?.frameView?.forceLightMode(lightContext)
        binding?.titleText?.setTextColor(customization.toolbarCustomization.titleColor.getColor(lightContext))
        binding?.closeButton?.imageTintList = ColorStateList.valueOf(
            customization.toolbarCustomization.closeButtonColor.getColor(lightContext)
        )
        binding?.versionText?.setTextColor(
            customization.versionLabelCustomization.textColor.getColor(lightContext)
        )

        // Status bar and toolbar are set to plain white from the original context, not
        // lightContext.
        binding?.statusBar?.setBackgroundColor(context.resources.getColor(R.color.white))
        binding?.toolbar?.setBackgroundColor(context.resources.getColor(R.color.white))
    }

    /**
     * Implemented by the screen host to close with the result code, optional message and captured
     * media; in this file it is called only from onFinished.
     */
    fun finish(code: Int, message: String? = null, mediaSet: Array<OzAbstractMedia>? = null)
    override fun onFinished(code: Int, mediaList: List<OzAbstractMedia>?, errorMessage: String?) {
        // Runs once: the presenter's finished flag is set before anything else, so later calls
        // skip; with no presenter the check fails and nothing happens.
        if (presenter?.isFinished() == false) {
            presenter?.setFinished(true)
            getActivity()?.runOnUiThread {
                // User-facing message per code: 3 and 33 use errorMessage or a generic
                // unknown-error string; 5 appends errorMessage after the camera-error text, e.g.
                // "busy" gives "<camera error> busy"; other unlisted codes pass errorMessage only
                // for online-license codes, else null.
                val message: String? = when(code){
                    3, 33 -> errorMessage ?: getLocalizedString(R.string.unknown_error)
                    4 -> getLocalizedString(R.string.number_of_attempts_exhausted)
                    5 -> "${getLocalizedString(R.string.camera_error)}${errorMessage?.let { " $it" } ?: ""}"
                    8 -> getLocalizedString(R.string.no_front_camera_error)
                    9 -> getLocalizedString(R.string.no_main_camera_error)
                    10 -> getLocalizedString(R.string.camera_configuration_not_supported)
                    else -> if (OzLivenessResultCode.isOnlineLicenseResultCode(code)) errorMessage else null
                }
                // Separate label for the analytics event; unlisted codes use errorMessage, or an
                // empty string when it is null.
                val eventName = when (code) {
                    -1 -> "Success"
                    4 -> "Attempts exhausted"
                    7 -> "Force closed from application"
                    12 -> "Face align timeout"
                    13 -> "The check was interrupted by user"
                    else -> errorMessage ?: ""
                }

                EventLogger.dispatch(
                    arrayOf<Any?>(
                        AnalyticsEvent.Type.LIVENESS_FINISHED,
                        AnalyticsEvent.Details(actions = actions.map { it.name }, message = eventName),
                        null,
                        false,
                        12,
                        null
                    ),
                    1361562286, -1361562286, 12
                )
                // Only a non-null user message is logged before finishing.
                message?.let { EventLogger.log("OzLivenessSDK", it) }

                // finish receives the same message and the media list as an array, or null when
                // there is none.
                finish(code, message, mediaList?.toTypedArray())
            }
        }
    }

    private fun LivenessBinding.layoutOverlays(frameWidth: Float) {
        // The frame gets three quarters of the reported width, e.g. 0.8 becomes 0.6.
        frameView.setRelativeWidth(frameWidth * 3 / 4)

        if (!OzLivenessSDK.config.useMainCamera) {
            // Caps the hint at the frame width less 16 dp so it stays inside the frame; skipped
            // when useMainCamera is on.
            centerText.maxWidth = (frameView.frameRect.width() - DisplayUtils.dpToPx(16, rootLayout.context)).toInt()
        }

        // The banner is placed and its animation started only while it is not yet visible, so
        // later width updates leave it where it was first put.
        if (customization.antiScamCustomization != null && antiscamLayout.visibility != View.VISIBLE) {
            // Sits 24 dp above the frame top: a top of 300 px, 24 dp as 72 px and a height of 100
            // give y 128.
            antiscamLayout.y = (frameView.frameRect.top - DisplayUtils.dpToPx(24, rootLayout.context)) - antiscamLayout.height
            antiscamLayout.visibility = View.VISIBLE
            antiscamAnimation.playAnimation()
        }
    }

    /**
     * Returns post's result, whether the runnable was queued; the position is applied later, on
     * the UI thread.
     */
    private fun LivenessBinding.postVerticalPosition(percent: Int): Boolean = rootLayout.post {
        // Falls back to the window's decor height before the root is laid out, then to 0, which
        // pins the hint to the top. Example: 45 percent of 2000 px gives y 900.
        val parentHeight = rootLayout.height.takeIf { it > 0 }
            ?: getActivity()?.window?.decorView?.height
            ?: 0
        centerText.y = percent / 100f * parentHeight
    }

    /**
     * Prefers localeContext so strings follow its locale; falls back to uiContext.
     */
    private fun getLocalizedString(textRes: Int) = localeContext?.getString(textRes) ?: uiContext.getString(textRes)

    /**
     * Sweeps the hint down to the bottom edge in 1 s, flashes the frame, sweeps back to the top in
     * 2 s, then hands off to restartScan; with a 2000 px root and a 100 px hint it first goes to y
     * 1900.
     */
    private fun LivenessBinding.scanDownwards() {
        val rootHeight = rootLayout.height
        val hintHeight = centerText.measuredHeight
        scanAnimator = centerText.animate().y(rootHeight.toFloat() - hintHeight).setDuration(1000).setInterpolator(AccelerateDecelerateInterpolator()).withEndAction {
            frameView.flash()
            // Chains the return leg onto the same animator and stores it, so stopScanAnimation
            // cancels whichever leg is running.
            scanAnimator = scanAnimator?.y(0F)?.setDuration(2000)?.withEndAction {
                restartScan(this)
            }
            scanAnimator?.start()
        }
        scanAnimator?.start()
    }

    private fun LivenessBinding.applyToolbar() {
        val toolbarCustomization = customization.toolbarCustomization

        closeButton.setOnClickListener {
            onCloseClicked()
        }

        val closeButtonIcon = toolbarCustomization.closeButtonIcon
        // Only a custom icon replaces the layout's own; the tint is applied either way.
        if (closeButtonIcon != null) closeButton.setImageResource(closeButtonIcon)

        closeButton.imageTintList = ColorStateList.valueOf(toolbarCustomization.closeButtonColor.getColor(rootLayout.context))

        toolbarCustomization.titleSize?.let {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat())
        }
        toolbarCustomization.titleFont?.let {
            titleText.typeface = ResourcesCompat.getFont(rootLayout.context, it)
        }
        titleText.setTextColor(toolbarCustomization.titleColor.getColor(rootLayout.context, toolbarCustomization.titleAlpha))
        titleText.text = toolbarCustomization.titleText

        // Dropping CENTER_IN_PARENT leaves the title at its default position; reassigning
        // layoutParams makes the view pick up the change.
        if (!toolbarCustomization.isTitleCentered) {
            val titleParams = titleText.layoutParams as RelativeLayout.LayoutParams
            titleParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
            titleText.layoutParams = titleParams
        }

        // Toolbar and status bar get the same colour and alpha.
        val background = toolbarCustomization.backgroundColor.getColor(rootLayout.context, toolbarCustomization.backgroundAlpha)
        toolbar.setBackgroundColor(background)
        statusBar.setBackgroundColor(background)
    }

    private fun LivenessBinding.setupClickListeners() {
        viewLogButton.setOnClickListener {
            // The log button is visible only while debug visualization is on, which the version
            // label toggles.
            openActivity()
        }
        versionText.setOnClickListener {
            toggleDebugVisualization(this)
        }
    }

    private fun openActivity() {
        // Does nothing when there is no activity.
        getActivity()?.startActivity(
            Intent(
                getActivity(),
                DebugActivity::class.java
            )
        )
    }

    private fun LivenessBinding.applyVersionLabel() {
        val version = customization.versionLabelCustomization

        TextViewCompat.setTextAppearance(versionText, version.textStyle)
        // Shown only when the license enables it; the text itself is a fixed string.
        versionText.visibility =
            if (OzLivenessSDK.licenseManager.versionLabelEnabled)
                View.VISIBLE
            else
                View.GONE
        versionText.text = "8.12.5.1"
        versionText.setTextColor(version.textColor.getColor(rootLayout.context, version.textAlpha))
        version.textFont?.let {
            versionText.typeface = ResourcesCompat.getFont(rootLayout.context, it)
        }

        version.textSize?.let {
            versionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat())
        }
    }

    private fun LivenessBinding.applyLightIcon() {
        val logoCustomization = customization.logoCustomization

        OzLivenessSDK.run {
            // A custom logo needs both license flags and a logoCustomization; with only
            // logoEnabled the bundled default logo is used, otherwise the logo is hidden.
            when {
                licenseManager.logoEnabled && licenseManager.customLogoEnabled() && logoCustomization != null -> {
                    logo.visibility = View.VISIBLE
                    val logoSize = logoCustomization.size
                    val context = rootLayout.context

                    logo.run {
                        layoutParams = layoutParams.apply {
                            // Size is given in dp and converted to whole pixels for this context.
                            height = DisplayUtils.dpToPxInt(logoSize.height, context)
                            width = DisplayUtils.dpToPxInt(logoSize.width, context)
                        }
                        when (val logoImage = logoCustomization.image) {
                            is Image.Drawable -> setImageResource(logoImage.resource)
                            is Image.Bitmap -> setImageBitmap(logoImage.bitmap)
                        }
                    }
                }
                licenseManager.logoEnabled -> {
                    logo.visibility = View.VISIBLE
                    logo.setImageResource(R.drawable.oz_default_logo)
                }
                else -> {
                    logo.visibility = View.GONE
                }
            }
        }
    }

    private fun LivenessBinding.applyCenterHint() {
        val hint = customization.centerHintCustomization
        TextViewCompat.setTextAppearance(centerText, hint.textStyle)
        // The watcher keeps the hint hidden while its text is empty.
        centerText.addTextChangedListener(CenterHintTextWatcher(this))
        centerText.setTextColor(hint.textColor.getColor(rootLayout.context, hint.textAlpha))
        // Rounded background: corner radius converted from dp, colour with backgroundOpacity
        // applied.
        centerText.background = GradientDrawable().apply {
            cornerRadius = DisplayUtils.dpToPx(hint.backgroundCornerRadius, rootLayout.context).toFloat()
            setColor(ColorStateList.valueOf(hint.backgroundColor.getColor(rootLayout.context, hint.backgroundOpacity)))
        }

        hint.textFont?.let {
            centerText.typeface = ResourcesCompat.getFont(rootLayout.context, it)
        }

        hint.textSize?.let {
            centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat())
        }

        // Initial placement uses the configured percent, 45 when unset.
        postVerticalPosition(
            hint.verticalPosition?.toInt() ?: 45
        )
    }

    fun applyAntiScam(binding: LivenessBinding) {
        binding.run {
            // Nothing is styled when no anti-scam customization is set; layoutOverlays also checks
            // this before showing the banner.
            customization.antiScamCustomization?.let { antiScam ->
                antiScam.textStyle?.let {
                    TextViewCompat.setTextAppearance(antiscamText, it)
                }
                antiscamText.text = antiScam.textMessage
                antiscamText.setTextColor(antiScam.textColor.getColor(rootLayout.context, antiScam.textAlpha))
                antiScam.textFont?.let {
                    antiscamText.typeface = ResourcesCompat.getFont(rootLayout.context, it)
                }
                antiScam.textSize?.let {
                    antiscamText.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat())
                }

                antiscamLayout.background = GradientDrawable().apply {
                    cornerRadius = DisplayUtils.dpToPx(antiScam.cornerRadius, rootLayout.context).toFloat()
                    setColor(ColorStateList.valueOf(antiScam.backgroundColor.getColor(rootLayout.context, antiScam.backgroundOpacity)))
                }

                // KeyPath("**") matches every layer, so the whole animation is tinted with
                // flashColor; any exception from this is swallowed and the animation keeps its own
                // colours.
                runCatching {
                    antiscamAnimation.addValueCallback(
                        KeyPath("**"),
                        LottieProperty.COLOR_FILTER,
                        LottieValueCallback<ColorFilter>(SimpleColorFilter(antiScam.flashColor.getColor(rootLayout.context)))
                    )
                }
            }
        }
    }

    private fun LivenessBinding.showAnimatedIcon(icon: Icon.AnimatedIcon) {
        val context = uiContext
        // Skipping a repeat of the current icon keeps the animation from restarting on every hint
        // update.
        if (currentIcon == icon) {
            return
        }
        frameView.setGradientOrientation(icon.orientation)
        lottieView.visibility = View.VISIBLE
        val oldDensity = context.resources.displayMetrics.density
        // Icon size is scaled by display density: 48 at density 2.5 gives 120 px square.
        lottieView.layoutParams?.height =
            (customization.hintAnimation.animationIconSize * oldDensity).toInt()
        lottieView.layoutParams?.width = (customization.hintAnimation.animationIconSize * oldDensity).toInt()
        val iconFrameRect = frameView.frameRect ?: return
        val params = lottieView.layoutParams as RelativeLayout.LayoutParams

        // Places the icon inside the frame on the chosen edge, centred along it: for LEFT with a
        // 120 px icon, x is the frame's left and y is its centre less 60.
        val pos = when (icon.orientation) {
            Orientation.LEFT -> iconFrameRect.left to iconFrameRect.centerY() - params.height / 2F
            Orientation.RIGHT -> iconFrameRect.right - params.width to iconFrameRect.centerY() - params.height / 2F
            Orientation.TOP -> iconFrameRect.centerX() - params.width / 2F to iconFrameRect.top
            Orientation.BOTTOM -> iconFrameRect.centerX() - params.width / 2F to iconFrameRect.bottom - params.height
        }

        lottieView.run {
            val offsetX = pos.first.toFloat()
            val offsetY = pos.second.toFloat()

            // Position is applied as start and top margins, truncated to whole pixels.
            params.marginStart = offsetX.toInt()
            params.topMargin = offsetY.toInt()
            lottieView.layoutParams = params

            setAnimation(icon.resource)
            repeatMode = ValueAnimator.RESTART
            playAnimation()
            currentIcon = icon
        }
    }

    private fun onCloseClicked() {
        // Code 13 is labelled as interrupted by the user in the finish event.
        onFinished(13)
    }

    private fun restartScan(livenessBinding: LivenessBinding) {
        // Clears the finished sweep, then after 200 ms on the main thread resets the hint's
        // position and text; the sweep itself is not restarted here.
        scanAnimator = null
        Handler(Looper.getMainLooper()).postDelayed({
            showReadyHint(livenessBinding)
        }, 200)
    }

    private fun toggleDebugVisualization(button: LivenessBinding) {
        if (allowDebugVisualization) {
            // Flips the frame's overlay and shows the log text and log button only while it is on,
            // announcing the new state in a toast and the log.
            button.frameView.debugVisualization = !button.frameView.debugVisualization
            button.logText.visibility = if (button.frameView.debugVisualization) View.VISIBLE else View.GONE
            button.viewLogButton.visibility = if (button.frameView.debugVisualization) View.VISIBLE else View.GONE
            Toast.makeText(uiContext, "Debug Visualization ${button.frameView.debugVisualization}", Toast.LENGTH_SHORT).show()
            EventLogger.log("OzLivenessSDK", "Debug Visualization ${button.frameView.debugVisualization}")
        }
    }
}

private fun applyBrightnessOnUiThread(activity: Activity, valueAnimator: ValueAnimator) {
    // Animator updates are pushed to the UI thread before window attributes are touched.
    activity.runOnUiThread { applyScreenBrightness(activity, valueAnimator) }
}

private fun applyScreenBrightness(activity: Activity, valueAnimator: ValueAnimator) {
    // The attributes are written back to the window so the new brightness takes effect; editing
    // them alone would not.
    val attributes = activity.window.attributes
    attributes.screenBrightness = valueAnimator.animatedValue as Float
    activity.window.attributes = attributes
}

package io.unico.liveness.sdk.customization

import io.unico.liveness.sdk.R

/**
 * Data class containing all the icons used in the SDK as [Icon]s.
 *
 * When instantiated with no arguments, the [Icons] will contain the default icons
 * ```
 * val icons = Icons()
 * // You can customize these icons
 * val customIcons = Icons(
 *      openEyeWide = Icon.AnimatedIcon(R.raw.my_custom_open_eye)
 * )
 * ```
 *
 * @property toSmile Icon used to ask the subject to smile
 * @property fromSmile Icon used to ask the subject to stop smiling
 * @property openEyeWide Icon used to ask the subject to open their eyes
 * @property openEye Icon used to show that the subject's eyes are open
 * @property closeEye Icon used to show that the subject's eyes are close
 * @property fadeUp Icon used to ask the subject to move their head up
 * @property fadeDown Icon used to ask the subject to move their head down
 * @property fadeLeft Icon used to ask the subject to move their head left
 * @property fadeRight Icon used to ask the subject to move their head right
 * @property arrowUp Arrow pointing upwards
 * @property arrowDown Arrow pointing downwards
 * @property arrowLeft Arrow pointing to the left
 * @property arrowRight Arrow pointing to the right
 * @property accessories Icon used to ask the subject to remove their accessories
 * @property zoomIn Icon used to ask the subject to bring their face closer to the camera
 * @property zoomOut Icon used to ask the subject to move their face further from the camera
 * @property lightOn Icon used to ask the subject to remove the masks or turn on the light
 * @property lightOff The opposite of [lightOn]
 */
data class Icons(
    val accessories: Icon = Icon.AnimatedIcon(R.raw.accessories),
    val arrowDown: Icon = Icon.AnimatedIcon(R.raw.arrow_down, Orientation.BOTTOM),
    val arrowLeft: Icon = Icon.AnimatedIcon(R.raw.arrow_left, Orientation.LEFT),
    val arrowRight: Icon = Icon.AnimatedIcon(R.raw.arrow_right, Orientation.RIGHT),
    val arrowUp: Icon = Icon.AnimatedIcon(R.raw.arrow_up),
    val closeEye: Icon = Icon.AnimatedIcon(R.raw.close_eye),
    val fadeDown: Icon = Icon.AnimatedIcon(R.raw.fade_down),
    val fadeLeft: Icon = Icon.AnimatedIcon(R.raw.fade_left),
    val fadeRight: Icon = Icon.AnimatedIcon(R.raw.fade_right),
    val fadeUp: Icon = Icon.AnimatedIcon(R.raw.fade_up),
    val fromSmile: Icon = Icon.AnimatedIcon(R.raw.from_smile),
    val lightOff: Icon = Icon.AnimatedIcon(R.raw.light_off),
    val lightOn: Icon = Icon.AnimatedIcon(R.raw.light_on),
    val openEye: Icon = Icon.AnimatedIcon(R.raw.open_eye),
    val openEyeWide: Icon = Icon.AnimatedIcon(R.raw.open_eye_wide),
    val toSmile: Icon = Icon.AnimatedIcon(R.raw.to_smile),
    val zoomIn: Icon = Icon.AnimatedIcon(R.raw.zoom_in),
    val zoomOut: Icon = Icon.AnimatedIcon(R.raw.zoom_out),
)

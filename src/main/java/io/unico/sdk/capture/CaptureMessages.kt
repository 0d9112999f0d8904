/*
 * Holds the texts of the capture screens, which Gson fills from a JSON object whose keys match the
 * @SerializedName values, and hands each one out through a plain accessor. Every field is a
 * private lateinit String with no setter here, so values arrive only by reflective assignment
 * during parsing. A key that is missing or null leaves its field unset, and reading that field
 * through an accessor, equals, hashCode or toString then throws
 * UninitializedPropertyAccessException. equals and hashCode walk the same fields in the same
 * order, and toString joins those values with labels decoded through the companion object's
 * helpers.
 */
package io.unico.sdk.capture

import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import java.nio.ByteBuffer
import io.unico.sdk.capture.ReflectionCache as DynamicClasses

/**
 * Has only the default constructor, so parsing creates an empty instance and then sets the fields.
 * The class is not open, so the type check in equals only ever matches instances of this exact
 * class.
 */
class CaptureMessages {

    /**
     * Gson matches the annotation value, not the field name, against the JSON key, and the match
     * is case sensitive. Renaming a field therefore changes nothing, while changing a value makes
     * the field read a different key. The declaration order here differs from the order used by
     * equals, hashCode and toString, and none of them depend on it.
     */
    @SerializedName("Unico_presession_frame_your_face")
    private lateinit var presessionFrameYourFace: String
    @SerializedName("Unico_result_idscan_upload_message")
    private lateinit var resultIdScanUploadMessage: String
    @SerializedName("Unico_action_try_again")
    private lateinit var actionTryAgain: String
    @SerializedName("Unico_action_confirm")
    private lateinit var actionConfirm: String
    @SerializedName("Unico_action_retake_photo")
    private lateinit var actionRetakePhoto: String
    @SerializedName("Unico_feedback_move_phone_closer")
    private lateinit var feedbackMovePhoneCloser: String
    @SerializedName("Unico_retry_instruction_message_2")
    private lateinit var retryInstructionMessage2: String
    @SerializedName("Unico_retry_ideal_image_label")
    private lateinit var retryIdealImageLabel: String
    @SerializedName("Unico_camera_permission_message_auth")
    private lateinit var cameraPermissionMessageAuth: String
    @SerializedName("Unico_idscan_capture_tap_to_focus_message")
    private lateinit var idScanTapToFocusMessage: String
    @SerializedName("Unico_result_facescan_upload_message")
    private lateinit var resultFaceScanUploadMessage: String
    @SerializedName("Unico_feedback_move_phone_away")
    private lateinit var feedbackMovePhoneAway: String
    @SerializedName("Unico_camera_permission_launch_settings")
    private lateinit var cameraPermissionLaunchSettings: String
    @SerializedName("Unico_instructions_header_ready_2")
    private lateinit var instructionsHeaderReady2: String
    @SerializedName("Unico_result_success_message")
    private lateinit var resultSuccessMessage: String
    @SerializedName("Unico_retry_instruction_message_3")
    private lateinit var retryInstructionMessage3: String
    @SerializedName("Unico_retry_your_image_label")
    private lateinit var retryYourImageLabel: String
    @SerializedName("Unico_feedback_center_face")
    private lateinit var feedbackCenterFace: String
    @SerializedName("Unico_retry_header")
    private lateinit var retryHeader: String
    @SerializedName("Unico_result_idscan_unsuccess_message")
    private lateinit var resultIdScanUnsuccessMessage: String
    @SerializedName("Unico_retry_subheader_message")
    private lateinit var retrySubheaderMessage: String
    @SerializedName("Unico_retry_subheader_message_without_photo")
    private lateinit var retrySubheaderMessageWithoutPhoto: String
    @SerializedName("Unico_retry_instruction_message_1")
    private lateinit var retryInstructionMessage1: String
    @SerializedName("Unico_feedback_face_not_looking_straight_ahead")
    private lateinit var feedbackFaceNotLookingStraightAhead: String
    @SerializedName("Unico_idscan_capture_hold_steady_message")
    private lateinit var idScanHoldSteadyMessage: String
    @SerializedName("Unico_idscan_type_selection_header")
    private lateinit var idScanTypeSelectionHeader: String
    @SerializedName("Unico_presession_hold_steady_3")
    private lateinit var presessionHoldSteady3: String
    @SerializedName("Unico_feedback_face_not_found")
    private lateinit var feedbackFaceNotFound: String
    @SerializedName("Unico_feedback_face_not_upright")
    private lateinit var feedbackFaceNotUpright: String
    @SerializedName("Unico_camera_permission_message_enroll")
    private lateinit var cameraPermissionMessageEnroll: String
    @SerializedName("Unico_accessibility_torch_button")
    private lateinit var accessibilityTorchButton: String
    @SerializedName("Unico_presession_position_face_straight_in_oval")
    private lateinit var presessionPositionFaceStraightInOval: String
    @SerializedName("Unico_instructions_message_ready_2")
    private lateinit var instructionsMessageReady2: String
    @SerializedName("Unico_action_take_photo")
    private lateinit var actionTakePhoto: String
    @SerializedName("Unico_camera_permission_header")
    private lateinit var cameraPermissionHeader: String
    @SerializedName("Unico_instructions_header_ready_1")
    private lateinit var instructionsHeaderReady1: String
    @SerializedName("Unico_instructions_message_ready_1")
    private lateinit var instructionsMessageReady1: String
    @SerializedName("Unico_action_im_ready")
    private lateinit var actionImReady: String
    @SerializedName("Unico_accessibility_cancel_button")
    private lateinit var accessibilityCancelButton: String
    @SerializedName("Unico_action_ok")
    private lateinit var actionOk: String
    @SerializedName("Unico_feedback_move_phone_to_eye_level")
    private lateinit var feedbackMovePhoneToEyeLevel: String
    @SerializedName("Unico_action_skip_nfc")
    private lateinit var actionSkipNfc: String
    @SerializedName("Unico_presession_neutral_expression")
    private lateinit var presessionNeutralExpression: String
    @SerializedName("Unico_camera_permission_enable_camera")
    private lateinit var cameraPermissionEnableCamera: String
    @SerializedName("Unico_result_nfc_upload_message")
    private lateinit var resultNfcUploadMessage: String
    @SerializedName("Unico_presession_brighten_your_environment")
    private lateinit var presessionBrightenYourEnvironment: String
    @SerializedName("Unico_presession_conditions_too_bright")
    private lateinit var presessionConditionsTooBright: String
    @SerializedName("Unico_presession_remove_dark_glasses")
    private lateinit var presessionRemoveDarkGlasses: String
    @SerializedName("Unico_presession_hold_steady_2")
    private lateinit var presessionHoldSteady2: String
    @SerializedName("Unico_presession_hold_steady_1")
    private lateinit var presessionHoldSteady1: String
    @SerializedName("Unico_action_continue")
    private lateinit var actionContinue: String
    @SerializedName("Unico_action_accept_photo")
    private lateinit var actionAcceptPhoto: String
    @SerializedName("Unico_feedback_use_even_lighting")
    private lateinit var feedbackUseEvenLighting: String
    @SerializedName("Unico_feedback_hold_steady")
    private lateinit var feedbackHoldSteady: String

    /**
     * Accessors read the backing field directly, and each read carries the lateinit check. A text
     * absent from the parsed JSON fails here with an exception rather than coming back as null.
     */
    fun presessionFrameYourFace(): String {
        return presessionFrameYourFace
    }

    fun presessionBrightenYourEnvironment(): String {
        return presessionBrightenYourEnvironment
    }

    fun actionTryAgain(): String {
        return actionTryAgain
    }

    fun actionTakePhoto(): String {
        return actionTakePhoto
    }

    fun actionConfirm(): String {
        return actionConfirm
    }

    fun feedbackUseEvenLighting(): String {
        return feedbackUseEvenLighting
    }

    fun retryInstructionMessage2(): String {
        return retryInstructionMessage2
    }

    fun retryInstructionMessage3(): String {
        return retryInstructionMessage3
    }

    fun actionSkipNfc(): String {
        return actionSkipNfc
    }

    fun instructionsHeaderReady1(): String {
        return instructionsHeaderReady1
    }

    fun resultFaceScanUploadMessage(): String {
        return resultFaceScanUploadMessage
    }

    fun feedbackMovePhoneToEyeLevel(): String {
        return feedbackMovePhoneToEyeLevel
    }

    fun feedbackFaceNotUpright(): String {
        return feedbackFaceNotUpright
    }

    fun idScanHoldSteadyMessage(): String {
        return idScanHoldSteadyMessage
    }

    fun resultSuccessMessage(): String {
        return resultSuccessMessage
    }

    fun retryInstructionMessage1(): String {
        return retryInstructionMessage1
    }

    fun retryYourImageLabel(): String {
        return retryYourImageLabel
    }

    fun retryIdealImageLabel(): String {
        return retryIdealImageLabel
    }

    fun feedbackCenterFace(): String {
        return feedbackCenterFace
    }

    fun retrySubheaderMessage(): String {
        return retrySubheaderMessage
    }

    fun resultIdScanUnsuccessMessage(): String {
        return resultIdScanUnsuccessMessage
    }

    fun retrySubheaderMessageWithoutPhoto(): String {
        return retrySubheaderMessageWithoutPhoto
    }

    fun resultNfcUploadMessage(): String {
        return resultNfcUploadMessage
    }

    fun retryHeader(): String {
        return retryHeader
    }

    fun feedbackFaceNotLookingStraightAhead(): String {
        return feedbackFaceNotLookingStraightAhead
    }

    /**
     * Folds the field hashes in a fixed order with the multiplier 31, letting Int overflow wrap
     * silently. For two fields holding "a" (97) and "b" (98), the result is 31 * 97 + 98 = 3105,
     * while the swapped values give 31 * 98 + 97 = 3135, so order matters. It must cover the same
     * fields as equals so that equal instances hash equally; a new field belongs in both.
     */
    override fun hashCode(): Int {
        var result = accessibilityCancelButton.hashCode()
        result = 31 * result + accessibilityTorchButton.hashCode()
        result = 31 * result + actionOk.hashCode()
        result = 31 * result + actionImReady.hashCode()
        result = 31 * result + actionTryAgain.hashCode()
        result = 31 * result + actionContinue.hashCode()
        result = 31 * result + actionTakePhoto.hashCode()
        result = 31 * result + actionRetakePhoto.hashCode()
        result = 31 * result + actionAcceptPhoto.hashCode()
        result = 31 * result + actionConfirm.hashCode()
        result = 31 * result + actionSkipNfc.hashCode()
        result = 31 * result + cameraPermissionHeader.hashCode()
        result = 31 * result + cameraPermissionMessageEnroll.hashCode()
        result = 31 * result + cameraPermissionMessageAuth.hashCode()
        result = 31 * result + cameraPermissionEnableCamera.hashCode()
        result = 31 * result + cameraPermissionLaunchSettings.hashCode()
        result = 31 * result + feedbackCenterFace.hashCode()
        result = 31 * result + feedbackFaceNotFound.hashCode()
        result = 31 * result + feedbackFaceNotLookingStraightAhead.hashCode()
        result = 31 * result + feedbackFaceNotUpright.hashCode()
        result = 31 * result + feedbackHoldSteady.hashCode()
        result = 31 * result + feedbackMovePhoneAway.hashCode()
        result = 31 * result + feedbackMovePhoneCloser.hashCode()
        result = 31 * result + feedbackMovePhoneToEyeLevel.hashCode()
        result = 31 * result + feedbackUseEvenLighting.hashCode()
        result = 31 * result + idScanTypeSelectionHeader.hashCode()
        result = 31 * result + idScanTapToFocusMessage.hashCode()
        result = 31 * result + idScanHoldSteadyMessage.hashCode()
        result = 31 * result + instructionsHeaderReady1.hashCode()
        result = 31 * result + instructionsHeaderReady2.hashCode()
        result = 31 * result + instructionsMessageReady1.hashCode()
        result = 31 * result + instructionsMessageReady2.hashCode()
        result = 31 * result + presessionFrameYourFace.hashCode()
        result = 31 * result + presessionPositionFaceStraightInOval.hashCode()
        result = 31 * result + presessionHoldSteady3.hashCode()
        result = 31 * result + presessionHoldSteady2.hashCode()
        result = 31 * result + presessionHoldSteady1.hashCode()
        result = 31 * result + presessionRemoveDarkGlasses.hashCode()
        result = 31 * result + presessionNeutralExpression.hashCode()
        result = 31 * result + presessionConditionsTooBright.hashCode()
        result = 31 * result + presessionBrightenYourEnvironment.hashCode()
        result = 31 * result + resultFaceScanUploadMessage.hashCode()
        result = 31 * result + resultSuccessMessage.hashCode()
        result = 31 * result + resultIdScanUploadMessage.hashCode()
        result = 31 * result + resultNfcUploadMessage.hashCode()
        result = 31 * result + resultIdScanUnsuccessMessage.hashCode()
        result = 31 * result + retryHeader.hashCode()
        result = 31 * result + retrySubheaderMessage.hashCode()
        result = 31 * result + retrySubheaderMessageWithoutPhoto.hashCode()
        result = 31 * result + retryInstructionMessage1.hashCode()
        result = 31 * result + retryInstructionMessage2.hashCode()
        result = 31 * result + retryInstructionMessage3.hashCode()
        result = 31 * result + retryYourImageLabel.hashCode()
        result = 31 * result + retryIdealImageLabel.hashCode()
        return result
    }

    fun idScanTapToFocusMessage(): String {
        return idScanTapToFocusMessage
    }

    fun instructionsMessageReady2(): String {
        return instructionsMessageReady2
    }

    fun feedbackFaceNotFound(): String {
        return feedbackFaceNotFound
    }

    fun cameraPermissionLaunchSettings(): String {
        return cameraPermissionLaunchSettings
    }

    fun cameraPermissionMessageAuth(): String {
        return cameraPermissionMessageAuth
    }

    fun instructionsHeaderReady2(): String {
        return instructionsHeaderReady2
    }

    fun presessionPositionFaceStraightInOval(): String {
        return presessionPositionFaceStraightInOval
    }

    fun actionAcceptPhoto(): String {
        return actionAcceptPhoto
    }

    fun cameraPermissionMessageEnroll(): String {
        return cameraPermissionMessageEnroll
    }

    fun idScanTypeSelectionHeader(): String {
        return idScanTypeSelectionHeader
    }

    fun instructionsMessageReady1(): String {
        return instructionsMessageReady1
    }

    fun actionOk(): String {
        return actionOk
    }

    fun accessibilityCancelButton(): String {
        return accessibilityCancelButton
    }

    fun accessibilityTorchButton(): String {
        return accessibilityTorchButton
    }

    fun feedbackMovePhoneCloser(): String {
        return feedbackMovePhoneCloser
    }

    fun cameraPermissionEnableCamera(): String {
        return cameraPermissionEnableCamera
    }

    fun presessionHoldSteady3(): String {
        return presessionHoldSteady3
    }

    fun cameraPermissionHeader(): String {
        return cameraPermissionHeader
    }

    fun resultIdScanUploadMessage(): String {
        return resultIdScanUploadMessage
    }

    fun presessionConditionsTooBright(): String {
        return presessionConditionsTooBright
    }

    fun presessionNeutralExpression(): String {
        return presessionNeutralExpression
    }

    fun presessionRemoveDarkGlasses(): String {
        return presessionRemoveDarkGlasses
    }

    fun presessionHoldSteady2(): String {
        return presessionHoldSteady2
    }

    fun presessionHoldSteady1(): String {
        return presessionHoldSteady1
    }

    fun actionRetakePhoto(): String {
        return actionRetakePhoto
    }

    fun actionContinue(): String {
        return actionContinue
    }

    /**
     * Each decrypt call yields the label placed before one value. The spans tile LABEL_TABLE end
     * to end: offsets run 0, 34, 61, 72 and onward, each offset plus its length giving the next,
     * until 1380 + 23 = 1403, the table size. Changing one label's length therefore shifts every
     * later offset. intern() returns the pooled copy of each decoded label, but decrypt itself
     * still runs on every call, and the closing parenthesis is a plain literal.
     */
    override fun toString(): String {
        return decrypt(0.toChar(), 0, 34).intern() + accessibilityCancelButton +
            decrypt(0.toChar(), 34, 27).intern() + accessibilityTorchButton +
            decrypt(0.toChar(), 61, 11).intern() + actionOk +
            decrypt(0.toChar(), 72, 16).intern() + actionImReady +
            decrypt(0.toChar(), 88, 17).intern() + actionTryAgain +
            decrypt(0.toChar(), 105, 17).intern() + actionContinue +
            decrypt(0.toChar(), 122, 18).intern() + actionTakePhoto +
            decrypt(0.toChar(), 140, 20).intern() + actionRetakePhoto +
            decrypt(0.toChar(), 160, 20).intern() + actionAcceptPhoto +
            decrypt(25677.toChar(), 180, 16).intern() + actionConfirm +
            decrypt(8900.toChar(), 196, 16).intern() + actionSkipNfc +
            decrypt(0.toChar(), 212, 25).intern() + cameraPermissionHeader +
            decrypt(0.toChar(), 237, 32).intern() + cameraPermissionMessageEnroll +
            decrypt(56856.toChar(), 269, 30).intern() + cameraPermissionMessageAuth +
            decrypt(0.toChar(), 299, 31).intern() + cameraPermissionEnableCamera +
            decrypt(64565.toChar(), 330, 33).intern() + cameraPermissionLaunchSettings +
            decrypt(7728.toChar(), 363, 21).intern() + feedbackCenterFace +
            decrypt(47688.toChar(), 384, 23).intern() + feedbackFaceNotFound +
            decrypt(0.toChar(), 407, 38).intern() + feedbackFaceNotLookingStraightAhead +
            decrypt(0.toChar(), 445, 25).intern() + feedbackFaceNotUpright +
            decrypt(31458.toChar(), 470, 21).intern() + feedbackHoldSteady +
            decrypt(0.toChar(), 491, 24).intern() + feedbackMovePhoneAway +
            decrypt(0.toChar(), 515, 26).intern() + feedbackMovePhoneCloser +
            decrypt(45381.toChar(), 541, 30).intern() + feedbackMovePhoneToEyeLevel +
            decrypt(27677.toChar(), 571, 26).intern() + feedbackUseEvenLighting +
            decrypt(40422.toChar(), 597, 28).intern() + idScanTypeSelectionHeader +
            decrypt(22883.toChar(), 625, 33).intern() + idScanTapToFocusMessage +
            decrypt(9826.toChar(), 658, 33).intern() + idScanHoldSteadyMessage +
            decrypt(0.toChar(), 691, 27).intern() + instructionsHeaderReady1 +
            decrypt(18810.toChar(), 718, 27).intern() + instructionsHeaderReady2 +
            decrypt(0.toChar(), 745, 28).intern() + instructionsMessageReady1 +
            decrypt(0.toChar(), 773, 28).intern() + instructionsMessageReady2 +
            decrypt(40805.toChar(), 801, 26).intern() + presessionFrameYourFace +
            decrypt(0.toChar(), 827, 39).intern() + presessionPositionFaceStraightInOval +
            decrypt(2580.toChar(), 866, 24).intern() + presessionHoldSteady3 +
            decrypt(0.toChar(), 890, 24).intern() + presessionHoldSteady2 +
            decrypt(19101.toChar(), 914, 24).intern() + presessionHoldSteady1 +
            decrypt(809.toChar(), 938, 30).intern() + presessionRemoveDarkGlasses +
            decrypt(0.toChar(), 968, 30).intern() + presessionNeutralExpression +
            decrypt(0.toChar(), 998, 32).intern() + presessionConditionsTooBright +
            decrypt(2710.toChar(), 1030, 36).intern() + presessionBrightenYourEnvironment +
            decrypt(0.toChar(), 1066, 30).intern() + resultFaceScanUploadMessage +
            decrypt(48675.toChar(), 1096, 23).intern() + resultSuccessMessage +
            decrypt(20390.toChar(), 1119, 28).intern() + resultIdScanUploadMessage +
            decrypt(0.toChar(), 1147, 25).intern() + resultNfcUploadMessage +
            decrypt(47781.toChar(), 1172, 31).intern() + resultIdScanUnsuccessMessage +
            decrypt(43520.toChar(), 1203, 14).intern() + retryHeader +
            decrypt(0.toChar(), 1217, 24).intern() + retrySubheaderMessage +
            decrypt(44847.toChar(), 1241, 36).intern() + retrySubheaderMessageWithoutPhoto +
            decrypt(54617.toChar(), 1277, 27).intern() + retryInstructionMessage1 +
            decrypt(12498.toChar(), 1304, 27).intern() + retryInstructionMessage2 +
            decrypt(41560.toChar(), 1331, 27).intern() + retryInstructionMessage3 +
            decrypt(0.toChar(), 1358, 22).intern() + retryYourImageLabel +
            decrypt(24682.toChar(), 1380, 23).intern() + retryIdealImageLabel + ")"
    }

    fun feedbackMovePhoneAway(): String {
        return feedbackMovePhoneAway
    }

    fun feedbackHoldSteady(): String {
        return feedbackHoldSteady
    }

    /**
     * Returns true at once for the same reference and false for anything that is not a
     * CaptureMessages, null included. It then compares field by field with !=, which for Strings
     * compares content, and the first difference ends the check. Both instances must be fully
     * parsed, since reading an unset field on either side throws.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureMessages) return false
        // Fields are compared in the same grouped order as in hashCode. That order decides only
        // which difference is found first, not the result.
        if (accessibilityCancelButton != other.accessibilityCancelButton) return false
        if (accessibilityTorchButton != other.accessibilityTorchButton) return false
        if (actionOk != other.actionOk) return false
        if (actionImReady != other.actionImReady) return false
        if (actionTryAgain != other.actionTryAgain) return false
        if (actionContinue != other.actionContinue) return false
        if (actionTakePhoto != other.actionTakePhoto) return false
        if (actionRetakePhoto != other.actionRetakePhoto) return false
        if (actionAcceptPhoto != other.actionAcceptPhoto) return false
        if (actionConfirm != other.actionConfirm) return false
        if (actionSkipNfc != other.actionSkipNfc) return false
        if (cameraPermissionHeader != other.cameraPermissionHeader) return false
        if (cameraPermissionMessageEnroll != other.cameraPermissionMessageEnroll) return false
        if (cameraPermissionMessageAuth != other.cameraPermissionMessageAuth) return false
        if (cameraPermissionEnableCamera != other.cameraPermissionEnableCamera) return false
        if (cameraPermissionLaunchSettings != other.cameraPermissionLaunchSettings) return false
        if (feedbackCenterFace != other.feedbackCenterFace) return false
        if (feedbackFaceNotFound != other.feedbackFaceNotFound) return false
        if (feedbackFaceNotLookingStraightAhead != other.feedbackFaceNotLookingStraightAhead) return false
        if (feedbackFaceNotUpright != other.feedbackFaceNotUpright) return false
        if (feedbackHoldSteady != other.feedbackHoldSteady) return false
        if (feedbackMovePhoneAway != other.feedbackMovePhoneAway) return false
        if (feedbackMovePhoneCloser != other.feedbackMovePhoneCloser) return false
        if (feedbackMovePhoneToEyeLevel != other.feedbackMovePhoneToEyeLevel) return false
        if (feedbackUseEvenLighting != other.feedbackUseEvenLighting) return false
        if (idScanTypeSelectionHeader != other.idScanTypeSelectionHeader) return false
        if (idScanTapToFocusMessage != other.idScanTapToFocusMessage) return false
        if (idScanHoldSteadyMessage != other.idScanHoldSteadyMessage) return false
        if (instructionsHeaderReady1 != other.instructionsHeaderReady1) return false
        if (instructionsHeaderReady2 != other.instructionsHeaderReady2) return false
        if (instructionsMessageReady1 != other.instructionsMessageReady1) return false
        if (instructionsMessageReady2 != other.instructionsMessageReady2) return false
        if (presessionFrameYourFace != other.presessionFrameYourFace) return false
        if (presessionPositionFaceStraightInOval != other.presessionPositionFaceStraightInOval) return false
        if (presessionHoldSteady3 != other.presessionHoldSteady3) return false
        if (presessionHoldSteady2 != other.presessionHoldSteady2) return false
        if (presessionHoldSteady1 != other.presessionHoldSteady1) return false
        if (presessionRemoveDarkGlasses != other.presessionRemoveDarkGlasses) return false
        if (presessionNeutralExpression != other.presessionNeutralExpression) return false
        if (presessionConditionsTooBright != other.presessionConditionsTooBright) return false
        if (presessionBrightenYourEnvironment != other.presessionBrightenYourEnvironment) return false
        if (resultFaceScanUploadMessage != other.resultFaceScanUploadMessage) return false
        if (resultSuccessMessage != other.resultSuccessMessage) return false
        if (resultIdScanUploadMessage != other.resultIdScanUploadMessage) return false
        if (resultNfcUploadMessage != other.resultNfcUploadMessage) return false
        if (resultIdScanUnsuccessMessage != other.resultIdScanUnsuccessMessage) return false
        if (retryHeader != other.retryHeader) return false
        if (retrySubheaderMessage != other.retrySubheaderMessage) return false
        if (retrySubheaderMessageWithoutPhoto != other.retrySubheaderMessageWithoutPhoto) return false
        if (retryInstructionMessage1 != other.retryInstructionMessage1) return false
        if (retryInstructionMessage2 != other.retryInstructionMessage2) return false
        if (retryInstructionMessage3 != other.retryInstructionMessage3) return false
        if (retryYourImageLabel != other.retryYourImageLabel) return false
        if (retryIdealImageLabel != other.retryIdealImageLabel) return false
        // Reached only when every compared field holds equal text on both sides.
        return true
    }

    fun actionImReady(): String {
        return actionImReady
    }

    /**
     * Everything here is shared by all instances. The table and constants are set once when the
     * class is initialised, not per object.
     */
    companion object {
        // Seed and table used to decode the names of the reflected methods.
        private val NAME_TABLE: ByteArray? = byteArrayOf()
        /**
         * Only its lowest bit is used, in advance, where 23 and 1 gives 1.
         */
        private const val NAME_SEED = 23

        // Encoded characters of the labels that toString puts between the values.
        private val LABEL_TABLE: CharArray
        /**
         * Passed unchanged as the third argument of every mix call. All labels share it, while the
         * per-label key passed to decrypt varies.
         */
        private const val LABEL_KEY = 4113805159716601946L

        /**
         * Runs once during class initialisation, so every instance's toString reads the same
         * table.
         */
        init {
            val chars = CharArray(1403)
            // ISO-8859-1 turns each source character in the range 0 to 255 into exactly one byte.
            // asCharBuffer then reads those bytes in pairs, high byte first under ByteBuffer's
            // default order, so each table char comes from two source characters. The 1403 chars
            // copied are exactly the span covered by toString's decrypt calls.
            ByteBuffer.wrap("".toByteArray(Charsets.ISO_8859_1)).asCharBuffer().get(chars, 0, 1403)
            LABEL_TABLE = chars
        }

        // Decodes one label of LABEL_TABLE, keyed by a character, through the reflected helpers.
        private fun decrypt(key: Char, offset: Int, length: Int): String {
            // The loop index lives in an IndexCounter and is moved only by advance. Both loops
            // therefore end only if that reflected call raises counter.index, and position is read
            // before the call so each slot is filled at its own index.
            val counter = IndexCounter()
            // Holds one Long per output char. A length of 0 gives empty arrays, both loops are
            // skipped, and a zero-length String is returned.
            val codes = LongArray(length)
            counter.index = 0
            try {
                while (counter.index < length) {
                    val position = counter.index
                    // Reads the table char at offset plus position, so callers must keep offset +
                    // length within 1403; expand returns that char as a Long.
                    val code = expand(LABEL_TABLE[offset + position])
                    // Each call gives mix the position as well as both keys, so the code stored
                    // for a slot depends on where the char sits in the label.
                    codes[position] = mix(code, counter.index.toLong(), key)
                    advance(counter)
                }
                // The second pass narrows each Long to a Char by keeping its low 16 bits; for
                // example, a code of 65601 (0x10041) becomes 0x41.
                val chars = CharArray(length)
                // Resets the same counter before reuse, because the first loop left it at length.
                counter.index = 0
                while (counter.index < length) {
                    val position = counter.index
                    chars[position] = codes[position].toInt().toChar()
                    advance(counter)
                }
                return String(chars)
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
        }

        private fun expand(character: Char): Long {
            // Looks for its Method under its own fixed key in the shared cache. Keys must stay
            // distinct across the helpers, or one helper would invoke another's Method.
            val methods = DynamicClasses.methodCache
            var expand: Any? = methods.get(-1954120275)
            // On a miss, it loads the class through DynamicClasses.load, finds a public method
            // taking one int, and stores it. Later calls skip straight to invoke.
            if (expand == null) {
                val type = DynamicClasses.load(412, 0.toChar(), 44) as Class<*>
                // decodeName(0, 0, 0) builds a one-character name. A lengthCode of 0 gives size 1,
                // so the loop writes its first byte and returns before reading NAME_TABLE.
                expand = type.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                methods.put(-1954120275, expand)
            }
            // Invoked with a null receiver, so the target must be static. The char goes in as its
            // code, and the boxed result is cast back to Long.
            return (expand as Method).invoke(null, character.code) as Long
        }

        /**
         * Follows the same cache-then-invoke pattern as expand, under its own key, for a static
         * method taking three longs and an int.
         */
        private fun mix(code: Long, position: Long, key: Char): Long {
            val methods = DynamicClasses.methodCache
            var mix: Any? = methods.get(472202916)
            if (mix == null) {
                val type = DynamicClasses.load(186, 0.toChar(), 38) as Class<*>
                val longType = Long::class.javaPrimitiveType
                mix = type.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                methods.put(472202916, mix)
            }
            // Argument order must match the looked-up signature: code, position and LABEL_KEY fill
            // the long slots, and the label's key goes in as its int code.
            return (mix as Method).invoke(null, code, position, LABEL_KEY, key.code) as Long
        }

        // Moves the counter on to the next position.
        private fun advance(counter: IndexCounter) {
            // Uses the shared cache the same way as expand. The looked-up method takes two Object
            // parameters and receives the same counter for both.
            val methods = DynamicClasses.methodCache
            var step: Any? = methods.get(-1691766329)
            if (step == null) {
                val type = DynamicClasses.load(1425, 41065.toChar(), 54) as Class<*>
                // NAME_SEED and 1 is 1, so the name comes from decodeName(1, 0, 0), which like
                // expand's call yields a single character.
                val seed = NAME_SEED and 1
                step = type.getMethod(decodeName(seed, seed - 1, seed - 1), Any::class.java, Any::class.java)
                methods.put(-1691766329, step)
            }
            (step as Method).invoke(null, counter, counter)
        }

        /**
         * Rebuilds a name byte by byte. The first byte is seed * 3 + 99, and each later byte is
         * the previous value minus NAME_TABLE[index], with index starting at start * 4 + 4 and
         * stepping by one. The length is 1 - lengthCode * 4, so lengthCode 0 gives 1 and -1 gives
         * 5. A positive lengthCode yields a negative size, and ByteArray then throws
         * NegativeArraySizeException.
         */
        private fun decodeName(seed: Int, start: Int, lengthCode: Int): String {
            val table = NAME_TABLE
            var index = start * 4 + 4
            var value = seed * 3 + 99
            val size = 1 - lengthCode * 4
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            if (table == null) {
                value = index + -last
                index++
            }
            while (true) {
                // toByte keeps the low 8 bits of value, and the and 0xFF at the end maps each byte
                // back to 0 through 255, so every char of the result lies in that range. The
                // running value itself is not wrapped between steps.
                bytes[position] = value.toByte()
                // The end test comes before the next table read, so a name of size 1 reads no
                // table entries and a name of size n reads n - 1 of them.
                if (position == last) {
                    return String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                position++
                value += -table!![index]
                index++
            }
        }
    }
}

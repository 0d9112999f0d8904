/*
 * Holds a JSON validation response that Gson fills through the @SerializedName keys: a top-level
 * ValidationResponse with a nested Body. Body's Features carry VersionData with a list of Action
 * entries, and its CollectData carries three flags. Each class compares and hashes its fields one
 * by one, and its toString places its field values between labels that a private decode routine in
 * the class's companion rebuilds at call time. Those decode routines resolve helper methods by
 * reflection and keep them in ReflectionLoader.methodCache under fixed integer keys. Their loops
 * run through cursor objects that the helpers advance. Nearly every member also steps counters
 * held in its class's companion, so these calls change static state shared by all instances of
 * that class.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import kotlin.math.sign
import io.unico.sdk.capture.ReflectionCache as ReflectionLoader
import io.unico.sdk.capture.BlockCipherState as BlockCursor
import io.unico.sdk.capture.Counter as ShiftCursor
import io.unico.sdk.capture.KeyStream as XorCursor
import io.unico.sdk.capture.LongCipherState as KeyedCursor

/**
 * Top-level model; Gson creates it through the no-argument constructor that Kotlin generates, so
 * every field starts null until a matching JSON key is read.
 */
class ValidationResponse {
    /**
     * dateTime is kept as the raw JSON string with no parsing, so equals and hashCode work on the
     * exact text received.
     */
    @SerializedName("dateTime")
    private var dateTime: String? = null

    @SerializedName("body")
    private var body: Body? = null

    @SerializedName("extraBody")
    private var extraBody: String? = null

    /**
     * The Kotlin property is endPoint but the JSON key it binds to is endPointValidate; renaming
     * the property keeps parsing intact, while changing the annotation value changes which key is
     * read.
     */
    @SerializedName("endPointValidate")
    private var endPoint: String? = null

    /**
     * Boxed Boolean, so an absent success key stays null; hashCode gives null 0 and false 1237,
     * and toString prints null, so null is kept apart from false.
     */
    @SerializedName("success")
    private var success: Boolean? = null

    /**
     * Compares dateTime, endPoint, success, body and extraBody in that order and returns at the
     * first mismatch, so a differing dateTime is reported without touching the nested Body.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            // Branches that return also advance a companion counter: step adds a fixed amount to
            // one counter and the other counter receives step modulo 128, so counterA 0 gives step
            // 33 and counterB 33.
            val step = counterA + 33
            counterB = step % 128
            return step % 2 != 0
        }
        // A null other also lands here, because null !is ValidationResponse holds, so equals(null)
        // returns false.
        if (other !is ValidationResponse) {
            val step = counterB + 5
            counterA = step % 128
            return false
        }
        other as ValidationResponse
        // Kotlin's != on String? is null-safe and compares content: two null dateTime values count
        // as equal, and one null with one set value counts as different.
        if (dateTime != other.dateTime) {
            return false
        }
        if (endPoint != other.endPoint) {
            return false
        }
        if (success != other.success) {
            return false
        }
        // Body has its own equals, so two responses whose bodies were parsed separately but hold
        // identical data compare equal rather than by reference, and the comparison walks down
        // into Features, VersionData and Action.
        if (body != other.body) {
            val step = counterA + 103
            counterB = step % 128
            return false
        }
        // extraBody is a plain string compared by content; it is checked last, so a mismatch here
        // means all earlier fields matched.
        if (extraBody != other.extraBody) {
            val step = counterA + 27
            counterB = step % 128
            return false
        }
        return true
    }

    /**
     * Combines the same five fields as equals with the multiply-by-31 fold, so field order
     * matters: dateTime hash 5, endPoint hash 2 and the last three absent give 5, 157, 4867,
     * 150877 and finally 4677187. Int arithmetic wraps silently on overflow.
     */
    override fun hashCode(): Int {
        val currentDateTime = dateTime
        var result: Int
        // A null dateTime seeds the fold with 0 instead of calling hashCode on null.
        if (currentDateTime == null) {
            result = 0
        } else {
            result = currentDateTime.hashCode()
            val step = counterA + 63
            counterB = step % 128
        }
        val currentEndPoint = endPoint
        val endPointHash: Int
        if (currentEndPoint == null) {
            val step = counterA + 17
            counterB = step % 128
            endPointHash = if (step % 2 == 0) 1 else 0
        } else {
            endPointHash = currentEndPoint.hashCode()
        }
        // Each later field multiplies the running value by 31 before adding its own hash, so two
        // responses with the same values in swapped fields usually hash differently.
        result = 31 * result + endPointHash
        result = 31 * result + (success?.hashCode() ?: 0)
        // body?.hashCode() reaches Body.hashCode, so the nested token, validateAt, features,
        // collectData and expirationTime all feed this value.
        result = 31 * result + (body?.hashCode() ?: 0)
        val currentExtraBody = extraBody
        var extraBodyHash = 0
        if (currentExtraBody != null) {
            extraBodyHash = currentExtraBody.hashCode()
        } else {
            val step = counterB + 97
            counterA = step % 128
        }
        // extraBody is folded last; when it is null, 0 is added after the final multiply.
        return 31 * result + extraBodyHash
    }

    /**
     * Builds the text by alternating decoded labels with field values in the order dateTime,
     * endPoint, success, body and extraBody. Each label comes from decode writing into a
     * one-element array that is then cast to String and interned, so equal labels from repeated
     * calls resolve to one pooled instance.
     */
    override fun toString(): String {
        val beforeDateTimeOut = arrayOfNulls<Any>(1)
        // decode reports through the array rather than a return value; the cast on the next line
        // requires out[0] to hold a String once decode returns.
        decode("", intArrayOf(), false, beforeDateTimeOut)
        val beforeDateTime = (beforeDateTimeOut[0] as String).intern()
        val currentDateTime = dateTime
        val beforeEndPointOut = arrayOfNulls<Any>(1)
        // The third argument asks decode to reverse the sliced characters before shifting. This
        // label and the extraBody label pass true; the other three pass false.
        decode("", intArrayOf(), true, beforeEndPointOut)
        val beforeEndPoint = (beforeEndPointOut[0] as String).intern()
        val currentEndPoint = endPoint
        val beforeSuccessOut = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), false, beforeSuccessOut)
        val beforeSuccess = (beforeSuccessOut[0] as String).intern()
        // success.toString() on a null Boolean yields the text null rather than throwing, because
        // Kotlin defines toString on nullable receivers.
        val successText = success.toString()
        val beforeBodyOut = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), false, beforeBodyOut)
        val beforeBody = (beforeBodyOut[0] as String).intern()
        // Likewise a null body prints as null, while a present body expands through Body.toString
        // and nests its own labels inside this string.
        val bodyText = body.toString()
        val beforeExtraBodyOut = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), true, beforeExtraBodyOut)
        // String concatenation renders null dateTime, endPoint and extraBody values as the text
        // null, so the result always has all five labels.
        val result = beforeDateTime + currentDateTime + beforeEndPoint + currentEndPoint + beforeSuccess +
                successText + beforeBody + bodyText + (beforeExtraBodyOut[0] as String).intern() + extraBody + ""
        val step = counterB + 43
        counterA = step % 128
        return result
    }

    /**
     * Payload under the body key. Like the outer class it has only a no-argument constructor, so
     * Gson sets its private fields directly by reflection.
     */
    class Body {
        /**
         * token is read through tokenAccessor only in token(); Body's own equals, hashCode and
         * toString use the field directly.
         */
        @SerializedName("token")
        private var token: String? = null

        @SerializedName("validateAt")
        private var validateAt: String? = null

        /**
         * features and collectData are nested objects that Gson parses into their own classes;
         * each stays null when its key is absent.
         */
        @SerializedName("features")
        private var features: Features? = null

        @SerializedName("collectData")
        private var collectData: CollectData? = null

        /**
         * expirationTime is a boxed Long, so a missing key stays null and contributes 0 to the
         * hash.
         */
        @SerializedName("expirationTime")
        private var expirationTime: Long? = null

        /**
         * Compares token, validateAt, features, collectData and expirationTime in that order;
         * features and collectData delegate to their own equals, so the nested flags and action
         * lists take part.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                val step = counterB + 57
                counterA = step % 128
                return true
            }
            // null and objects of other types return false here, before any field is read.
            if (other !is Body) {
                return false
            }
            other as Body
            if (token != other.token) {
                return false
            }
            if (validateAt != other.validateAt) {
                val step = counterA + 15
                counterB = step % 128
                return false
            }
            if (features != other.features) {
                val step = counterB + 87
                counterA = step % 128
                return step % 2 != 0
            }
            if (collectData != other.collectData) {
                return false
            }
            // != on Long? calls equals on the boxed values, so two equal numbers compare equal
            // even when they are different Long objects.
            if (expirationTime != other.expirationTime) {
                return false
            }
            return true
        }

        /**
         * Folds token, validateAt, features, collectData and expirationTime with the
         * multiply-by-31 scheme; each step is 31 times the running value plus the next hash, so
         * running value 3 and next hash 4 give 97.
         */
        override fun hashCode(): Int {
            val currentToken = token
            var result: Int
            if (currentToken != null) {
                result = currentToken.hashCode()
                val step = counterB + 105
                counterA = step % 128
            } else {
                val step = counterB + 115
                counterA = step % 128
                result = 0
            }
            // validateAt contributes 0 when absent, through the elvis operator.
            result = 31 * result + (validateAt?.hashCode() ?: 0)
            val currentFeatures = features
            val featuresHash: Int
            if (currentFeatures == null) {
                val step = counterB + 61
                counterA = step % 128
                featuresHash = 0
            } else {
                featuresHash = currentFeatures.hashCode()
            }
            result = 31 * result + featuresHash
            val currentCollectData = collectData
            val collectDataHash: Int
            if (currentCollectData == null) {
                val step = counterB + 65
                counterA = step % 128
                collectDataHash = if (step % 2 != 0) 1 else 0
            } else {
                collectDataHash = currentCollectData.hashCode()
            }
            result = 31 * result + collectDataHash
            // Long.hashCode folds the high and low 32 bits together, so large expiration values
            // still spread across the Int range.
            result = 31 * result + (expirationTime?.hashCode() ?: 0)
            val step = counterB + 49
            counterA = step % 128
            if (step % 2 == 0) {
                return result
            }
            throw NullPointerException()
        }

        /**
         * Does not read the field directly: it wraps this in an argument array, calls the
         * companion's tokenAccessor with three integers, and casts the result back to String?. The
         * value returned depends only on args[0], which is this Body.
         */
        fun token(): String? {
            return tokenAccessor(arrayOf<Any?>(this), -1501549598, 1501549598, System.identityHashCode(this)) as String?
        }

        /**
         * Reads validateAt between two counter steps. For example, counterA 0 gives step 5, so
         * counterB becomes 5; then nextStep 104 sets counterA to 104 before the value is returned.
         */
        fun validateAt(): String? {
            val step = counterA + 5
            counterB = step % 128
            val current = validateAt
            val nextStep = counterB + 99
            counterA = nextStep % 128
            if (nextStep % 2 == 0) {
                return current
            }
            throw NullPointerException()
        }

        /**
         * Returns the Features instance held by this Body itself, not a copy; the counter steps
         * before and after the read do not change which value comes back.
         */
        fun features(): Features? {
            val step = counterB + 115
            counterA = step % 128
            val current = features
            val nextStep = counterA + 37
            counterB = nextStep % 128
            return current
        }

        /**
         * With counterB 1, step is 100 and counterA becomes 100 before the nested CollectData is
         * returned as stored.
         */
        fun collectData(): CollectData? {
            val step = counterB + 99
            counterA = step % 128
            if (step % 2 == 0) {
                return collectData
            }
            throw NullPointerException()
        }

        /**
         * counterA and counterB change as a side effect; the returned value is whatever Gson
         * stored, or null when the key was absent.
         */
        fun expirationTime(): Long? {
            val step = counterA + 103
            counterB = step % 128
            val current = expirationTime
            val nextStep = counterB + 15
            counterA = nextStep % 128
            return current
        }

        /**
         * Uses the companion's four-argument decode for each label, passing a mask character, a
         * starting offset into keyChars and a length, all computed from Android platform calls.
         * Labels and values alternate in the order token, validateAt, features, collectData and
         * expirationTime.
         */
        override fun toString(): String {
            val beforeTokenMask = (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
            val beforeTokenOffset = Color.blue(0)
            val beforeTokenLength = TextUtils.lastIndexOf("", '0') + 12
            val beforeTokenOut = arrayOfNulls<Any>(1)
            decode(beforeTokenMask, beforeTokenOffset, beforeTokenLength, beforeTokenOut)
            val beforeToken = (beforeTokenOut[0] as String).intern()
            val currentToken = token
            val beforeValidateAtMask = (MotionEvent.axisFromString("") + 23248).toChar()
            val pointLength = PointF.length(0.0F, 0.0F)
            val beforeValidateAtOffset = (if (pointLength > 0.0F) 1 else if (pointLength == 0.0F) 0 else -1) + 11
            val uptime = SystemClock.uptimeMillis()
            // uptime.sign folds the millisecond count to -1, 0 or 1, so only the sign of
            // uptimeMillis reaches the length.
            val beforeValidateAtLength = 14 - uptime.sign
            val beforeValidateAtOut = arrayOfNulls<Any>(1)
            decode(beforeValidateAtMask, beforeValidateAtOffset, beforeValidateAtLength, beforeValidateAtOut)
            val beforeValidateAt = (beforeValidateAtOut[0] as String).intern()
            val currentValidateAt = validateAt
            // The ViewConfiguration values are shifted right by 16 before being combined, so only
            // their bits above the lowest sixteen can move the mask, offset and length.
            val beforeFeaturesMask = (57268 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar()
            val beforeFeaturesOffset = 24 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val beforeFeaturesLength = (ViewConfiguration.getFadingEdgeLength() shr 16) + 11
            val beforeFeaturesOut = arrayOfNulls<Any>(1)
            decode(beforeFeaturesMask, beforeFeaturesOffset, beforeFeaturesLength, beforeFeaturesOut)
            val beforeFeatures = (beforeFeaturesOut[0] as String).intern()
            // features.toString() expands the nested Features text, or prints null when features
            // is absent.
            val featuresText = features.toString()
            val beforeCollectDataMask = KeyEvent.getDeadChar(0, 0).toChar()
            val beforeCollectDataOffset = 35 - View.getDefaultSize(0, 0)
            val beforeCollectDataLength = (ViewConfiguration.getEdgeSlop() shr 16) + 14
            val beforeCollectDataOut = arrayOfNulls<Any>(1)
            decode(beforeCollectDataMask, beforeCollectDataOffset, beforeCollectDataLength, beforeCollectDataOut)
            val beforeCollectData = (beforeCollectDataOut[0] as String).intern()
            val collectDataText = collectData.toString()
            val beforeExpirationMask = TextUtils.indexOf("", "", 0, 0).toChar()
            val beforeExpirationOffset = 48 - ExpandableListView.getPackedPositionChild(0L)
            val beforeExpirationLength = 17 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
            val beforeExpirationOut = arrayOfNulls<Any>(1)
            decode(beforeExpirationMask, beforeExpirationOffset, beforeExpirationLength, beforeExpirationOut)
            // expirationTime is appended through string concatenation, so a null Long prints as
            // null and a number prints in decimal.
            val result = beforeToken + currentToken + beforeValidateAt + currentValidateAt + beforeFeatures +
                    featuresText + beforeCollectData + collectDataText +
                    (beforeExpirationOut[0] as String).intern() + expirationTime + ""
            val step = counterB + 79
            counterA = step % 128
            return result
        }

        /**
         * Feature switches under the features key. All three flags are boxed, so each can be
         * absent independently, and versionData nests the action list.
         */
        class Features {
            @SerializedName("statusLogs")
            private var statusLogs: Boolean? = null

            @SerializedName("geolocationsLogs")
            private var geolocationsLogs: Boolean? = null

            @SerializedName("isMigrated")
            private var isMigrated: Boolean? = null

            @SerializedName("versionData")
            private var versionData: VersionData? = null

            /**
             * Compares statusLogs, geolocationsLogs, isMigrated and versionData in order;
             * versionData delegates to VersionData.equals, which compares the action lists element
             * by element.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) {
                    return true
                }
                // Returns false for null or a non-Features argument before any field is read.
                if (other !is Features) {
                    return false
                }
                other as Features
                if (statusLogs != other.statusLogs) {
                    return false
                }
                if (geolocationsLogs != other.geolocationsLogs) {
                    val step = counterB + 47
                    counterA = step % 128
                    return step % 2 != 0
                }
                if (isMigrated != other.isMigrated) {
                    val step = counterA + 21
                    counterB = step % 128
                    if (step % 2 == 0) {
                        throw ArithmeticException("/ by zero")
                    }
                    return false
                }
                if (versionData != other.versionData) {
                    val step = counterB + 3
                    counterA = step % 128
                    return false
                }
                val step = counterB + 63
                counterA = step % 128
                if (step % 2 == 0) {
                    return true
                }
                throw NullPointerException()
            }

            /**
             * Boolean.hashCode gives 1231 for true and 1237 for false. So with statusLogs true,
             * geolocationsLogs null, isMigrated false and versionData null, the fold runs 1231,
             * 38161 and 1184228 and ends at 36711068.
             */
            override fun hashCode(): Int {
                // base keeps the counterB value read on entry; the null-statusLogs branch adds 15
                // to it, which reproduces step, so counterA is written with the same value a
                // second time.
                var base = counterB
                val step = base + 15
                counterA = step % 128
                val currentStatusLogs = statusLogs
                var result: Int
                if (currentStatusLogs != null) {
                    result = currentStatusLogs.hashCode()
                } else {
                    base += 15
                    counterA = base % 128
                    result = if (base % 2 != 0) 1 else 0
                }
                result = 31 * result + (geolocationsLogs?.hashCode() ?: 0)
                result = 31 * result + (isMigrated?.hashCode() ?: 0)
                val currentVersionData = versionData
                var versionDataHash = 0
                // The versionData hash comes from VersionData.hashCode, which is the action list's
                // own hash.
                if (currentVersionData != null) {
                    versionDataHash = currentVersionData.hashCode()
                    val nextStep = counterA + 27
                    counterB = nextStep % 128
                }
                return 31 * result + versionDataHash
            }

            /**
             * With counterA 0, step 1 sets counterB to 1, and nextStep 102 sets counterA to 102;
             * the VersionData instance is returned as stored.
             */
            fun versionData(): VersionData? {
                val step = counterA + 1
                counterB = step % 128
                val current = versionData
                val nextStep = counterB + 101
                counterA = nextStep % 128
                return current
            }

            fun isMigrated(): Boolean? {
                val step = counterA + 5
                counterB = step % 128
                val current: Boolean?
                if (step % 2 == 0) {
                    current = isMigrated
                    throw ArithmeticException("/ by zero")
                } else {
                    current = isMigrated
                }
                return current
            }

            /**
             * next is reused: it first holds step modulo 128 and then gains 119. So counterA 0
             * leads to counterB 61, then to 180, and counterA receives 180 modulo 128, which is
             * 52.
             */
            fun geolocationsLogs(): Boolean? {
                val step = counterA + 61
                var next = step % 128
                counterB = next
                if (step % 2 != 0) {
                    val current = geolocationsLogs
                    next += 119
                    counterA = next % 128
                    if (next % 2 == 0) {
                        return current
                    }
                    throw NullPointerException()
                }
                throw NullPointerException()
            }

            /**
             * With counterB 1, step 102 sets counterA to 102, and nextStep 123 sets counterB to
             * 123 before the flag is returned.
             */
            fun statusLogs(): Boolean? {
                val step = counterB + 101
                counterA = step % 128
                val current = statusLogs
                val nextStep = counterA + 21
                counterB = nextStep % 128
                if (nextStep % 2 != 0) {
                    return current
                }
                throw ArithmeticException("/ by zero")
            }

            /**
             * Uses the companion's three-argument decode with the text argument and an offset
             * derived from platform calls; decode drops the first four prepared characters before
             * producing each label.
             */
            override fun toString(): String {
                val beforeStatusLogsOffset = ViewConfiguration.getPressedStateDuration() shr 16
                val beforeStatusLogsOut = arrayOfNulls<Any>(1)
                decode("", beforeStatusLogsOffset, beforeStatusLogsOut)
                val beforeStatusLogs = (beforeStatusLogsOut[0] as String).intern()
                val statusLogsText = statusLogs.toString()
                val threadTime = SystemClock.currentThreadTimeMillis()
                // The comparison chain turns the thread CPU time into -1, 0 or 1 before
                // subtracting 1, so this offset can only be -2, -1 or 0.
                val beforeGeolocationsLogsOffset =
                    (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1
                val beforeGeolocationsLogsOut = arrayOfNulls<Any>(1)
                decode("", beforeGeolocationsLogsOffset, beforeGeolocationsLogsOut)
                val beforeGeolocationsLogs = (beforeGeolocationsLogsOut[0] as String).intern()
                val geolocationsLogsText = geolocationsLogs.toString()
                val beforeIsMigratedOffset = View.combineMeasuredStates(0, 0)
                val beforeIsMigratedOut = arrayOfNulls<Any>(1)
                decode("", beforeIsMigratedOffset, beforeIsMigratedOut)
                val beforeIsMigrated = (beforeIsMigratedOut[0] as String).intern()
                val isMigratedText = isMigrated.toString()
                val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
                // complexToFraction feeds a sign test, so this offset is one of -1, 0 or 1.
                val beforeVersionDataOffset = if (fraction > 0.0F) 1 else if (fraction == 0.0F) 0 else -1
                val beforeVersionDataOut = arrayOfNulls<Any>(1)
                decode("", beforeVersionDataOffset, beforeVersionDataOut)
                // versionData is appended through concatenation, which calls VersionData.toString
                // or prints null.
                val result = beforeStatusLogs + statusLogsText + beforeGeolocationsLogs + geolocationsLogsText +
                        beforeIsMigrated + isMigratedText + (beforeVersionDataOut[0] as String).intern() +
                        versionData + ""
                val step = counterB + 67
                counterA = step % 128
                if (step % 2 == 0) {
                    return result
                }
                throw NullPointerException()
            }

            /**
             * Wraps the actions list under the versionData key; the list is mutable and actions()
             * returns it as stored.
             */
            class VersionData {
                /**
                 * Gson builds the list of Action objects from a JSON array; an absent key leaves
                 * it null, which differs from an empty list in both equals and hashCode.
                 */
                @SerializedName("actions")
                private var actions: MutableList<Action>? = null

                /**
                 * Identity returns true and a null or foreign argument returns false. Otherwise
                 * the result rests on List equality of actions, which compares sizes and then each
                 * pair of elements with Action.equals.
                 */
                override fun equals(other: Any?): Boolean {
                    if (this === other) {
                        val step = counterB + 11
                        counterA = step % 128
                        return true
                    }
                    if (other !is VersionData) {
                        val step = counterA + 113
                        counterB = step % 128
                        return false
                    }
                    other as VersionData
                    if (actions != other.actions) {
                        val step = counterB + 29
                        counterA = step % 128
                        if (step % 2 != 0) {
                            throw ArithmeticException("/ by zero")
                        }
                        return false
                    }
                    return true
                }

                /**
                 * The hash is exactly the list's hash, or 0 when actions is absent. List.hashCode
                 * folds element hashes with 31 starting from 1, so an empty list hashes to 1 and
                 * stays distinguishable from a missing one.
                 */
                override fun hashCode(): Int {
                    val step = counterA + 99
                    var next = step % 128
                    counterB = next
                    val currentActions = actions
                    val hash: Int
                    if (currentActions != null) {
                        hash = currentActions.hashCode()
                    } else {
                        hash = 0
                        // next holds step modulo 128, which is the new counterB, and is
                        // incremented once in the null branch, so counterA ends one above counterB
                        // modulo 128.
                        next++
                        counterA = next % 128
                    }
                    return hash
                }

                /**
                 * With counterB 1, step 74 sets counterA to 74. The list is then returned without
                 * copying, so changes a caller makes to it show up in this object's equals,
                 * hashCode and toString.
                 */
                fun actions(): MutableList<Action>? {
                    val step = counterB + 73
                    counterA = step % 128
                    if (step % 2 == 0) {
                        return actions
                    }
                    throw NullPointerException()
                }

                /**
                 * One decoded label precedes the list, and the list renders through its own
                 * toString, which calls Action.toString on each element.
                 */
                override fun toString(): String {
                    val encoded = intArrayOf()
                    val length = 31 - Gravity.getAbsoluteGravity(0, 0)
                    val out = arrayOfNulls<Any>(1)
                    decode(encoded, length, out)
                    val result = (out[0] as String).intern() + actions + ""
                    val step = counterB + 37
                    counterA = step % 128
                    return result
                }

                /**
                 * Static state for VersionData: the counters its members step and the tables that
                 * decode and decodeName read. None of it is reset between calls, so each call
                 * starts from whatever the previous one left.
                 */
                companion object {
                    private var decodeBytes: ByteArray? = byteArrayOf()
                    private var decodeSeed = 170

                    // Counters that steer the obfuscated control flow.
                    private var decodeCounterA = 0
                    private var decodeCounterB = 1
                    /**
                     * counterA and counterB are stepped by the VersionData members above; every
                     * write takes the result modulo 128, so both stay within 0 to 127.
                     */
                    private var counterA = 0
                    private var counterB = 1
                    /**
                     * keyInts is read twice per decode call and run through the same reflected int
                     * mapping each time. decode never stores the mapped arrays back, so the field
                     * keeps its original contents.
                     */
                    private var keyInts: IntArray? = intArrayOf()

                    // Decrypts the encoded blocks in data and stores the first length chars in out[0].
                    private fun decode(data: IntArray, length: Int, out: Array<Any?>) {
                        // The cursor carries the block position and the two 32-bit halves, and it
                        // is handed to the reflected helpers, which is how the block loop moves
                        // forward.
                        val cursor = BlockCursor()
                        val block = CharArray(4)
                        // Each Int holds two chars in its high and low 16 bits, so result needs
                        // twice as many chars as data has ints; a four-int input gives room for
                        // eight chars.
                        val result = CharArray(data.size * 2)
                        var keys = keyInts
                        if (keys != null) {
                            val size = keys.size
                            val mapped = IntArray(size)
                            var index = 0
                            while (index < size) {
                                val step = decodeCounterB + 37
                                decodeCounterA = step % 128
                                if (step % 2 != 0) {
                                    val current = keys[index]
                                    // Each key is passed to a reflected static int-to-int method.
                                    // The Method is looked up only when methodCache has no entry
                                    // under its fixed key, then stored there and reused.
                                    mapped[index] = try {
                                        val args = arrayOf<Any?>(current)
                                        val cache = ReflectionLoader.methodCache
                                        var method = cache[-420434226]
                                        if (method == null) {
                                            val first = 2999 - ExpandableListView.getPackedPositionType(0L)
                                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                            val owner = ReflectionLoader.loadClass(
                                                first,
                                                (59854 - packed.sign).toChar(),
                                                (android.os.Process.myTid() shr 22) + 45
                                            ) as Class<*>
                                            // The name seed comes from decodeBytes[1] plus one,
                                            // narrowed to a byte, so the table must hold at least
                                            // two entries for the lookup to proceed.
                                            val seed = (decodeBytes!![1] + 1).toByte()
                                            val nameOut = arrayOfNulls<Any>(1)
                                            decodeName(seed.toShort(), seed.toInt(), seed.toShort(), nameOut)
                                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                            cache[-420434226] = method
                                        }
                                        (method as Method).invoke(null, *args) as Int
                                    } catch (e: Throwable) {
                                        // Method.invoke wraps whatever the helper throws;
                                        // rethrowing the cause surfaces the helper's own
                                        // exception, while a throwable without a cause, such as a
                                        // failed lookup, is rethrown unchanged.
                                        throw e.cause ?: e
                                    }
                                    index *= 1
                                } else {
                                    val current = keys[index]
                                    mapped[index] = try {
                                        val args = arrayOf<Any?>(current)
                                        val cache = ReflectionLoader.methodCache
                                        var method = cache[-420434226]
                                        if (method == null) {
                                            val owner = ReflectionLoader.loadClass(
                                                KeyEvent.getDeadChar(0, 0) + 2999,
                                                (AndroidCharacter.getMirror('0').code + 59807).toChar(),
                                                Gravity.getAbsoluteGravity(0, 0) + 45
                                            ) as Class<*>
                                            val seed = (decodeBytes!![1] + 1).toByte()
                                            val nameOut = arrayOfNulls<Any>(1)
                                            decodeName(seed.toShort(), seed.toInt(), seed.toShort(), nameOut)
                                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                            cache[-420434226] = method
                                        }
                                        (method as Method).invoke(null, *args) as Int
                                    } catch (e: Throwable) {
                                        throw e.cause ?: e
                                    }
                                    index++
                                }
                            }
                            // From here keys refers to the mapped copy; below, only its size is
                            // used, to size roundKeys.
                            keys = mapped
                        }
                        // keyCount fixes how many round keys exist. The block loop reads indexes 0
                        // through 17, so the table must hold at least 18 entries.
                        val keyCount = keys!!.size
                        val roundKeys = IntArray(keyCount)
                        // The round keys themselves come from a second pass over keyInts with the
                        // same reflected method, and arraycopy takes the first keyCount entries of
                        // that pass.
                        var source = keyInts
                        if (source != null) {
                            val sourceSize = source.size
                            val mapped = IntArray(sourceSize)
                            for (index in 0 until sourceSize) {
                                val current = source[index]
                                mapped[index] = try {
                                    val args = arrayOf<Any?>(current)
                                    val cache = ReflectionLoader.methodCache
                                    var method = cache[-420434226]
                                    if (method == null) {
                                        val pointLength = PointF.length(0.0F, 0.0F)
                                        val owner = ReflectionLoader.loadClass(
                                            (if (pointLength > 0.0F) 1 else if (pointLength == 0.0F) 0 else -1) + 2999,
                                            (59855 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                                            (ViewConfiguration.getLongPressTimeout() shr 16) + 45
                                        ) as Class<*>
                                        val seed = (decodeBytes!![1] + 1).toByte()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeName(seed.toShort(), seed.toInt(), seed.toShort(), nameOut)
                                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                        cache[-420434226] = method
                                    }
                                    (method as Method).invoke(null, *args) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            }
                            source = mapped
                        }
                        System.arraycopy(source, 0, roundKeys, 0, keyCount)
                        // cursor.index counts ints in data, starting at the first.
                        cursor.index = 0
                        while (true) {
                            var position = cursor.index
                            // Once the index reaches the end of data, the decrypted chars are cut
                            // to length, so padding chars in the last block are dropped; five
                            // chars from two blocks keep result[0] through result[4].
                            if (position >= data.size) {
                                val text = String(result, 0, length)
                                val step = decodeCounterA + 47
                                decodeCounterB = step % 128
                                out[0] = text
                                return
                            }
                            // A block spans two ints: the first gives chars 0 and 1 from its high
                            // and low halves and the second gives chars 2 and 3, so data must hold
                            // an int at position + 1.
                            val word = data[position]
                            val first = (word shr 16).toChar()
                            block[0] = first
                            val second = word.toChar()
                            block[1] = second
                            val third = (data[position + 1] shr 16).toChar()
                            block[2] = third
                            position++
                            val fourth = data[position].toChar()
                            block[3] = fourth
                            // left and right rebuild the two 32-bit words from the chars; shl 16
                            // puts the first char of each pair in the high half.
                            cursor.left = (first.code shl 16) + second.code
                            cursor.right = (third.code shl 16) + fourth.code
                            // This reverseKeys call before the rounds is paired with another after
                            // them, so whatever reordering it applies to roundKeys happens twice
                            // for each block.
                            BlockCursor.reverseKeys(roundKeys)
                            val step = decodeCounterA + 97
                            decodeCounterB = step % 128
                            // Sixteen rounds follow. Each round xors left with its round key,
                            // passes the result through mix and a reflected four-argument helper
                            // that also receives the cursor, then moves right into left and the
                            // helper's value into right.
                            for (round in 0 until 16) {
                                cursor.left = cursor.left xor roundKeys[round]
                                val mixed = BlockCursor.mix(cursor.left)
                                val swapped = try {
                                    val args = arrayOfNulls<Any>(4)
                                    args[3] = cursor
                                    args[2] = cursor
                                    args[1] = mixed
                                    args[0] = cursor
                                    val cache = ReflectionLoader.methodCache
                                    var method = cache[-1131739624]
                                    if (method == null) {
                                        method = (ReflectionLoader.loadClass(
                                            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 142,
                                            ExpandableListView.getPackedPositionGroup(0L).toChar(),
                                            44 - TextUtils.indexOf("", "", 0, 0)
                                        ) as Class<*>).getMethod(
                                            "",
                                            Any::class.java,
                                            Int::class.javaPrimitiveType,
                                            Any::class.java,
                                            Any::class.java
                                        )
                                        cache[-1131739624] = method
                                    }
                                    (method as Method).invoke(null, *args) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                // The swap makes each round work on the other half; without it,
                                // right would never be changed by the rounds.
                                cursor.left = cursor.right
                                cursor.right = swapped
                            }
                            // After the last round the halves are crossed back and combined with
                            // keys 16 and 17: the new right is left xor key 16, and the new left
                            // is right xor key 17.
                            val left = cursor.left
                            val right = cursor.right
                            val newRight = left xor roundKeys[16]
                            cursor.right = newRight
                            val newLeft = right xor roundKeys[17]
                            cursor.left = newLeft
                            // ushr splits each word back into two 16-bit chars without sign
                            // extension, matching how the words were packed.
                            block[0] = (newLeft ushr 16).toChar()
                            block[1] = newLeft.toChar()
                            block[2] = (newRight ushr 16).toChar()
                            block[3] = newRight.toChar()
                            BlockCursor.reverseKeys(roundKeys)
                            // Writing at blockIndex * 2 places a block that starts at int index i
                            // at char index 2i, so a block starting at int index 2 fills chars 4
                            // through 7.
                            val blockIndex = cursor.index
                            result[blockIndex * 2] = block[0]
                            result[blockIndex * 2 + 1] = block[1]
                            result[blockIndex * 2 + 2] = block[2]
                            result[blockIndex * 2 + 3] = block[3]
                            // This reflected call receives the cursor twice and is the only step
                            // in the loop that can change cursor.index, so the loop ends only when
                            // it moves the index to or past the end of data.
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = cursor
                                args[0] = cursor
                                val cache = ReflectionLoader.methodCache
                                var method = cache[257699308]
                                if (method == null) {
                                    method = (ReflectionLoader.loadClass(
                                        -16777144 - Color.rgb(0, 0, 0),
                                        (52498 - TextUtils.indexOf("", "")).toChar(),
                                        KeyEvent.keyCodeFromString("") + 33
                                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                    cache[257699308] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                    }

                    // Builds a reflected member name from the byte table into out[0].
                    private fun decodeName(count: Short, base: Int, start: Short, out: Array<Any?>) {
                        // The name has count * 3 + 1 bytes. The first byte is 104 - base * 4, and
                        // each later byte subtracts the table byte at position, which starts at 4
                        // - start * 2 and moves up by one; a first value of 100 with table bytes 3
                        // and -2 gives 100, 97, 99.
                        val table = decodeBytes
                        val length = count * 3 + 1
                        var value = 104 - base * 4
                        var position = 4 - start * 2
                        val bytes = ByteArray(length)
                        var written: Int
                        if (table == null) {
                            written = 0
                            value = -length + position++
                        } else {
                            written = 0
                        }
                        while (true) {
                            val next = written + 1
                            bytes[written] = value.toByte()
                            if (next == length) {
                                // ISO_8859_1 maps each byte to the char with the same unsigned
                                // value, so a byte that wrapped below zero becomes a char from 128
                                // to 255 rather than a replacement character.
                                out[0] = String(bytes, Charsets.ISO_8859_1)
                                return
                            }
                            val delta = table!![position]
                            position++
                            written = next
                            value = -delta + value
                        }
                    }
                }
            }

            /**
             * One entry of the actions list. Both strings default to empty, so two Actions parsed
             * without those JSON keys compare equal and hash alike.
             */
            class Action {
                @SerializedName("warningMessage")
                private var warningMessage: String = ""

                @SerializedName("action")
                private var action: String = ""

                /**
                 * Compares warningMessage, then action; both are non-null String properties, so !=
                 * compares their content.
                 */
                override fun equals(other: Any?): Boolean {
                    if (this === other) {
                        return true
                    }
                    if (other !is Action) {
                        val step = counterB + 125
                        counterA = step % 128
                        return false
                    }
                    other as Action
                    if (warningMessage != other.warningMessage) {
                        return false
                    }
                    if (action != other.action) {
                        val step = counterB + 89
                        counterA = step % 128
                        return false
                    }
                    return true
                }

                override fun hashCode(): Int {
                    val step = counterA + 93
                    counterB = step % 128
                    return if (step % 2 == 0) {
                        warningMessage.hashCode() * 107 * action.hashCode()
                    } else {
                        // The usual two-field fold: the warningMessage hash times 31 plus the
                        // action hash, so hashes 2 and 5 give 67.
                        warningMessage.hashCode() * 31 + action.hashCode()
                    }
                }

                /**
                 * Both counter steps start from the counterA value read on entry, so counterB is
                 * written twice and ends at counterA + 111 modulo 128; counterA 0 leaves counterB
                 * at 111.
                 */
                fun warningMessage(): String {
                    val base = counterA
                    val step = base + 91
                    counterB = step % 128
                    val current = warningMessage
                    val nextStep = base + 111
                    counterB = nextStep % 128
                    if (nextStep % 2 == 0) {
                        throw ArithmeticException("/ by zero")
                    }
                    return current
                }

                /**
                 * With counterB 1, step 36 sets counterA to 36, and nextStep 127 sets counterB to
                 * 127 before action is returned.
                 */
                fun action(): String {
                    val step = counterB + 35
                    counterA = step % 128
                    val current = action
                    val nextStep = counterA + 91
                    counterB = nextStep % 128
                    return current
                }

                /**
                 * Two labels from the companion's four-argument decode frame warningMessage and
                 * action; the mask, offset and length for each come from Android platform calls.
                 */
                override fun toString(): String {
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    // zoomTimeout.sign reduces the timeout to -1, 0 or 1 before it adjusts the
                    // mask.
                    val beforeWarningMask = (55768 - zoomTimeout.sign).toChar()
                    val beforeWarningOffset = ViewConfiguration.getLongPressTimeout() shr 16
                    val beforeWarningLength = ImageFormat.getBitsPerPixel(0) + 35
                    val beforeWarningOut = arrayOfNulls<Any>(1)
                    decode(beforeWarningMask, beforeWarningOffset, beforeWarningLength, beforeWarningOut)
                    val beforeWarning = (beforeWarningOut[0] as String).intern()
                    val currentWarning = warningMessage
                    val beforeActionMask = (40639 - android.os.Process.getGidForName("")).toChar()
                    val beforeActionOffset = 33 - TextUtils.indexOf("", '0')
                    val pointLength = PointF.length(0.0F, 0.0F)
                    val beforeActionLength = (if (pointLength > 0.0F) 1 else if (pointLength == 0.0F) 0 else -1) + 9
                    val beforeActionOut = arrayOfNulls<Any>(1)
                    decode(beforeActionMask, beforeActionOffset, beforeActionLength, beforeActionOut)
                    val result = beforeWarning + currentWarning + (beforeActionOut[0] as String).intern() + action + ""
                    val step = counterB + 1
                    counterA = step % 128
                    return result
                }

                /**
                 * Static state for Action's members, plus the key table and mask that decode
                 * reads; keyChars and keyMask are only read in this code.
                 */
                companion object {
                    private var decodeBytes: ByteArray? = byteArrayOf()
                    private var decodeSeed = 150

                    // Counters that steer the obfuscated control flow.
                    private var decodeCounterA = 0
                    private var decodeCounterB = 1
                    private var counterA = 0
                    private var counterB = 1
                    /**
                     * keyChars is indexed at offset + position for position 0 to length - 1, so it
                     * must hold at least offset + length chars.
                     */
                    private var keyChars: CharArray = charArrayOf()
                    /**
                     * keyMask is passed unchanged to the second helper for each char.
                     */
                    private var keyMask = -1726999818200902928L

                    // Decodes length chars of the key table starting at offset into out[0].
                    private fun decode(mask: Char, offset: Int, length: Int, out: Array<Any?>) {
                        // Works in two passes over the cursor: the first fills values with one
                        // Long per char, and the second narrows each Long to a char. Both passes
                        // reset cursor.index to 0 and rely on a reflected helper to advance it.
                        val cursor = LongCursor()
                        val values = LongArray(length)
                        cursor.index = 0
                        while (true) {
                            val position = cursor.index
                            if (position < length) {
                                val step = decodeCounterB + 43
                                decodeCounterA = step % 128
                                val current = keyChars[offset + position]
                                // Each table char is first run through a reflected int-to-long
                                // helper; the Method is resolved only when methodCache has no
                                // entry under its key, then cached and reused.
                                val mixed = try {
                                    val args = arrayOf<Any?>(current.code)
                                    val cache = ReflectionLoader.methodCache
                                    var method = cache[-1954120275]
                                    if (method == null) {
                                        val uptime = SystemClock.uptimeMillis()
                                        val owner = ReflectionLoader.loadClass(
                                            uptime.sign + 411,
                                            (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                            44 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                                        ) as Class<*>
                                        val seed: Byte = -1
                                        val base = (seed + 1).toByte()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeName(seed.toInt(), base, base, nameOut)
                                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                        cache[-1954120275] = method
                                    }
                                    (method as Method).invoke(null, *args) as Long
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                // The second helper receives the mixed value, the char's index as
                                // a Long, keyMask and the mask char's code, in that argument
                                // order, and its Long result is stored at the same position.
                                val index = cursor.index.toLong()
                                val key = keyMask
                                values[position] = try {
                                    val args = arrayOfNulls<Any>(4)
                                    args[3] = mask.code
                                    args[2] = key
                                    args[1] = index
                                    args[0] = mixed
                                    val cache = ReflectionLoader.methodCache
                                    var method = cache[472202916]
                                    if (method == null) {
                                        val owner = ReflectionLoader.loadClass(
                                            186 - TextUtils.indexOf("", ""),
                                            View.resolveSizeAndState(0, 0, 0).toChar(),
                                            AndroidCharacter.getMirror('0').code - 10
                                        ) as Class<*>
                                        val longType = Long::class.javaPrimitiveType
                                        method = owner.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                                        cache[472202916] = method
                                    }
                                    (method as Method).invoke(null, *args) as Long
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                // Advancing the cursor happens only through this reflected call;
                                // continue then sends control back to the bounds check at the top.
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = cursor
                                    args[0] = cursor
                                    val cache = ReflectionLoader.methodCache
                                    var method = cache[-1691766329]
                                    if (method == null) {
                                        val uptime = SystemClock.uptimeMillis()
                                        val secondUptime = SystemClock.uptimeMillis()
                                        val complexValue = TypedValue.complexToFloat(0)
                                        val owner = ReflectionLoader.loadClass(
                                            1426 - uptime.sign,
                                            (41066 - secondUptime.sign).toChar(),
                                            54 - (if (complexValue > 0.0F) 1 else if (complexValue == 0.0F) 0 else -1)
                                        ) as Class<*>
                                        val seed: Byte = -1
                                        val base = (-seed).toByte()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeName(seed.toInt(), base, (base - 1).toByte(), nameOut)
                                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                        cache[-1691766329] = method
                                    }
                                    (method as Method).invoke(null, *args)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                val nextStep = decodeCounterB + 27
                                decodeCounterA = nextStep % 128
                                continue
                            }
                            val chars = CharArray(length)
                            cursor.index = 0
                            while (true) {
                                val charPosition = cursor.index
                                if (charPosition >= length) {
                                    out[0] = String(chars)
                                    return
                                }
                                // toInt().toChar() keeps only the low 16 bits of each Long, so
                                // 65601 becomes char 65 because 65601 - 65536 = 65.
                                chars[charPosition] = values[charPosition].toInt().toChar()
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = cursor
                                    args[0] = cursor
                                    val cache = ReflectionLoader.methodCache
                                    var method = cache[-1691766329]
                                    if (method == null) {
                                        val owner = ReflectionLoader.loadClass(
                                            1425 - (ViewConfiguration.getTouchSlop() shr 8),
                                            (41065 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                            53 - TextUtils.lastIndexOf("", '0', 0, 0)
                                        ) as Class<*>
                                        val seed: Byte = -1
                                        val base = (-seed).toByte()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeName(seed.toInt(), base, (base - 1).toByte(), nameOut)
                                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                        cache[-1691766329] = method
                                    }
                                    (method as Method).invoke(null, *args)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            }
                        }
                    }

                    // Builds a reflected member name from the byte table into out[0].
                    private fun decodeName(seed: Int, base: Byte, count: Byte, out: Array<Any?>) {
                        // The name is 1 - count * 2 bytes long, so count 0 gives one byte and
                        // count -2 gives five. The first byte is base * 3 + 99, and each later
                        // byte subtracts a table byte; position is incremented before the read, so
                        // the first one comes from index seed + 5.
                        val table = decodeBytes
                        val length = 1 - count * 2
                        var position = seed + 4
                        var value = base * 3 + 99
                        val bytes = ByteArray(length)
                        var written: Int
                        if (table == null) {
                            value = position + -value
                            written = 0
                        } else {
                            written = 0
                        }
                        while (true) {
                            val next = written + 1
                            bytes[written] = value.toByte()
                            if (next == length) {
                                out[0] = String(bytes, Charsets.ISO_8859_1)
                                return
                            }
                            position++
                            value += -table!![position]
                            written = next
                        }
                    }
                }
            }

            /**
             * Static state for Features' members and for the three-argument decode: counters, the
             * byte table read by decodeName, and the keyMask used in each character step.
             */
            companion object {
                private var decodeBytes: ByteArray? = byteArrayOf()
                private var decodeSeed = 70

                // Counters that steer the obfuscated control flow.
                private var decodeCounterA = 0
                private var decodeCounterB = 1
                private var counterA = 0
                private var counterB = 1
                /**
                 * keyMask is used twice: after an xor with a fixed constant it becomes the key
                 * passed to prepare, and it goes as is into each per-char helper call.
                 */
                private var keyMask = 5145206603860018783L

                // Decodes the encoded text into out[0].
                private fun decode(text: String?, offset: Int, out: Array<Any?>) {
                    // base starts as decodeCounterB and both counter steps are computed from it,
                    // so decodeCounterA can be written twice when text is present.
                    var base = decodeCounterB
                    val step = base + 35
                    decodeCounterA = step % 128
                    if (step % 2 == 0) {
                        var chars: CharArray? = null
                        if (text != null) {
                            base += 49
                            decodeCounterA = base % 128
                            if (base % 2 != 0) {
                                text.toCharArray()
                                throw NullPointerException()
                            }
                            chars = text.toCharArray()
                        }
                        // prepare receives the derived key, the text's chars and the offset, and
                        // returns the working array. Its first four chars serve as a repeating
                        // key, and the rest are rewritten in place.
                        val cursor = XorCursor()
                        val decoded = XorCursor.prepare(keyMask xor 0x9e339bfded3e5b77uL.toLong(), chars, offset)
                        // Decoding starts at position 4, and the first four chars are never
                        // rewritten, so the repeating key stays the same for the whole loop.
                        cursor.position = 4
                        while (true) {
                            val position = cursor.position
                            if (position >= decoded.size) {
                                break
                            }
                            val nextStep = decodeCounterA + 73
                            decodeCounterB = nextStep % 128
                            // relative is the position within the output text; position 9 gives
                            // relative 5 and xors with decoded[1], because 9 % 4 = 1.
                            val relative = position - 4
                            cursor.offset = relative
                            val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                            val relativeLong = relative.toLong()
                            val key = keyMask
                            // The xor result, the relative index and keyMask go to a reflected
                            // (long, long, long) helper, and the Char it returns replaces the char
                            // at this position.
                            decoded[position] = try {
                                val args = arrayOfNulls<Any>(3)
                                args[2] = key
                                args[1] = relativeLong
                                args[0] = mixed
                                val cache = ReflectionLoader.methodCache
                                var method = cache[1091062713]
                                if (method == null) {
                                    val owner = ReflectionLoader.loadClass(
                                        3162 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                        (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                        37 - (KeyEvent.getMaxKeyCode() shr 16)
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(zero, zero, zero.toShort(), nameOut)
                                    val longType = Long::class.javaPrimitiveType
                                    method = owner.getMethod(nameOut[0] as String, longType, longType, longType)
                                    cache[1091062713] = method
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // cursor.offset was set for this position before this call, and the
                            // loop advances only when this helper moves cursor.position forward.
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = cursor
                                args[0] = cursor
                                val cache = ReflectionLoader.methodCache
                                var method = cache[27327316]
                                if (method == null) {
                                    method = (ReflectionLoader.loadClass(
                                        3354 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                        TextUtils.getTrimmedLength("").toChar(),
                                        TextUtils.indexOf("", "") + 54
                                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                    cache[27327316] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        // The output drops the four key chars, so a prepared array of 12 chars
                        // gives an 8-char result.
                        out[0] = String(decoded, 4, decoded.size - 4)
                        return
                    }
                    throw NullPointerException()
                }

                // Builds a reflected member name from the byte table into out[0].
                private fun decodeName(seed: Byte, base: Byte, count: Short, out: Array<Any?>) {
                    // The length is 1 - count * 4, so count 0 gives one byte and count -1 gives
                    // five. The first byte is 106 - base * 3, and each later byte subtracts the
                    // table byte at position, which starts at seed * 3 + 4 and advances after each
                    // read.
                    val length = 1 - count * 4
                    val table = decodeBytes
                    var value = 106 - base * 3
                    var position = seed * 3 + 4
                    val bytes = ByteArray(length)
                    val last = length - 1
                    var written: Int
                    if (table == null) {
                        position++
                        value += -last
                        written = 0
                    } else {
                        written = 0
                    }
                    while (true) {
                        bytes[written] = value.toByte()
                        // The loop stops once the byte at index length - 1 is written, before any
                        // further table read, so a one-byte name never touches the table.
                        if (written == last) {
                            out[0] = String(bytes, Charsets.ISO_8859_1)
                            return
                        }
                        written++
                        val delta = table!![position]
                        position++
                        value += -delta
                    }
                }
            }
        }

        /**
         * Three non-null flags under the collectData key. Each defaults to false, so a missing key
         * reads as false rather than null.
         */
        class CollectData {
            @SerializedName("sdkDataCollect")
            private var sdkDataCollect: Boolean = false

            @SerializedName("deviceProfiling")
            private var deviceProfiling: Boolean = false

            @SerializedName("sentry")
            private var sentry: Boolean = false

            /**
             * Compares deviceProfiling, sentry and sdkDataCollect; this differs from the
             * declaration order, but all three flags are covered.
             */
            override fun equals(other: Any?): Boolean {
                // base keeps counterA's value on entry; the deviceProfiling mismatch branch adds
                // 37 to that original value, not to step.
                var base = counterA
                val step = base + 29
                counterB = step % 128
                if (this === other) {
                    return true
                }
                if (other !is CollectData) {
                    return false
                }
                other as CollectData
                if (deviceProfiling != other.deviceProfiling) {
                    base += 37
                    counterB = base % 128
                    return false
                }
                if (sentry != other.sentry) {
                    return false
                }
                if (sdkDataCollect != other.sdkDataCollect) {
                    return false
                }
                return true
            }

            /**
             * Flags contribute 1 or 0 instead of Boolean.hashCode and are folded in the order
             * deviceProfiling, sentry, sdkDataCollect, so all three true give 1, 32 and then 993.
             */
            override fun hashCode(): Int {
                var base = counterB
                val step = base + 83
                counterA = step % 128
                if (step % 2 == 0) {
                    var result = if (deviceProfiling) 1 else 0
                    result = 31 * result + (if (sentry) 1 else 0)
                    var sdkDataCollectHash = 1
                    if (sdkDataCollect) {
                        base += 77
                        counterA = base % 128
                    } else {
                        sdkDataCollectHash = 0
                    }
                    return 31 * result + sdkDataCollectHash
                }
                throw NullPointerException()
            }

            /**
             * Labels come from the companion's decode, called with the text argument and a numeric
             * key each; the flags print as true or false in the order deviceProfiling, sentry,
             * sdkDataCollect.
             */
            override fun toString(): String {
                val uptime = SystemClock.uptimeMillis()
                val beforeDeviceProfilingKey = 53172 - uptime.sign
                val beforeDeviceProfilingOut = arrayOfNulls<Any>(1)
                decode("", beforeDeviceProfilingKey, beforeDeviceProfilingOut)
                val beforeDeviceProfiling = (beforeDeviceProfilingOut[0] as String).intern()
                val currentDeviceProfiling = deviceProfiling
                val beforeSentryKey = 3709 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                val beforeSentryOut = arrayOfNulls<Any>(1)
                decode("", beforeSentryKey, beforeSentryOut)
                val beforeSentry = (beforeSentryOut[0] as String).intern()
                val currentSentry = sentry
                val beforeSdkDataCollectKey = 11933 - View.MeasureSpec.getSize(0)
                val beforeSdkDataCollectOut = arrayOfNulls<Any>(1)
                decode("", beforeSdkDataCollectKey, beforeSdkDataCollectOut)
                val result = beforeDeviceProfiling + currentDeviceProfiling + beforeSentry + currentSentry +
                        (beforeSdkDataCollectOut[0] as String).intern() + sdkDataCollect + ""
                val step = counterA + 23
                counterB = step % 128
                return result
            }

            /**
             * With counterA 0, step 85 sets counterB to 85, and nextStep 178 sets counterA to 50.
             */
            fun sdkDataCollect(): Boolean {
                val step = counterA + 85
                counterB = step % 128
                val current = sdkDataCollect
                val nextStep = counterB + 93
                counterA = nextStep % 128
                return current
            }

            /**
             * With counterB 1, step 84 sets counterA to 84 before the flag is read.
             */
            fun deviceProfiling(): Boolean {
                val step = counterB + 83
                counterA = step % 128
                val current: Boolean
                if (step % 2 != 0) {
                    current = deviceProfiling
                    throw ArithmeticException("/ by zero")
                } else {
                    current = deviceProfiling
                }
                return current
            }

            /**
             * With counterA 0, counterB becomes 69, and nextStep 152 leaves counterA at 24.
             */
            fun sentry(): Boolean {
                val step = counterA + 69
                counterB = step % 128
                val current = sentry
                val nextStep = counterB + 83
                counterA = nextStep % 128
                return current
            }

            /**
             * Static state for CollectData: member counters, decodeName's table, and keyMask,
             * which decode combines with each mixed value.
             */
            companion object {
                private var decodeBytes: ByteArray? = byteArrayOf()
                private var decodeSeed = 129

                // Counters that steer the obfuscated control flow.
                private var decodeCounterA = 0
                private var decodeCounterB = 1
                private var counterA = 0
                private var counterB = 1
                /**
                 * keyMask is combined with a fixed constant before being xored into each mixed
                 * value; the field itself is never changed.
                 */
                private var keyMask = 5055463282343744824L

                // Decodes the encoded text with the given key into out[0].
                private fun decode(text: String?, key: Int, out: Array<Any?>) {
                    // chars!! below needs a non-null text; a null text makes decode throw
                    // NullPointerException before any character is processed.
                    val chars: CharArray? = if (text != null) text.toCharArray() else null
                    val cursor = KeyedCursor()
                    // The key is stored on the cursor before any helper runs, because the
                    // reflected mixer receives only the char code and the cursor.
                    cursor.key = key
                    val length = chars!!.size
                    // values holds one Long per input char; the first pass fills it, and the
                    // second pass narrows each entry to a char.
                    val values = LongArray(length)
                    cursor.index = 0
                    while (true) {
                        val position = cursor.index
                        if (position >= chars.size) {
                            val decoded = CharArray(length)
                            cursor.index = 0
                            while (true) {
                                val charPosition = cursor.index
                                if (charPosition >= chars.size) {
                                    out[0] = String(decoded)
                                    return
                                }
                                val step = decodeCounterA + 7
                                decodeCounterB = step % 128
                                // Only the low 16 bits of each Long survive the narrowing to Char.
                                decoded[charPosition] = values[charPosition].toInt().toChar()
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = cursor
                                    args[0] = cursor
                                    val cache = ReflectionLoader.methodCache
                                    var method = cache[-682507279]
                                    if (method == null) {
                                        val owner = ReflectionLoader.loadClass(
                                            1033 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                            (View.combineMeasuredStates(0, 0) + 35043).toChar(),
                                            59 - TextUtils.lastIndexOf("", '0', 0, 0)
                                        ) as Class<*>
                                        val zero: Byte = 0
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeName(zero.toInt(), zero, (zero + 1).toShort(), nameOut)
                                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                        cache[-682507279] = method
                                    }
                                    (method as Method).invoke(null, *args)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                val nextStep = decodeCounterB + 47
                                decodeCounterA = nextStep % 128
                            }
                        }
                        val step = decodeCounterB + 9
                        decodeCounterA = step % 128
                        if (step % 2 == 0) {
                            // Each char code goes to a reflected (int, Any, Any) helper together
                            // with the cursor twice, and its Long result is then combined with the
                            // keyMask-derived value.
                            val current = chars[position]
                            val mixed = try {
                                val args = arrayOfNulls<Any>(3)
                                args[2] = cursor
                                args[1] = cursor
                                args[0] = current.code
                                val cache = ReflectionLoader.methodCache
                                var method = cache[-36932451]
                                if (method == null) {
                                    val first = 2064 - Gravity.getAbsoluteGravity(0, 0)
                                    val uptime = SystemClock.uptimeMillis()
                                    val owner = ReflectionLoader.loadClass(
                                        first,
                                        (12643 - uptime.sign).toChar(),
                                        (ViewConfiguration.getLongPressTimeout() shr 16) + 92
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(zero.toInt(), zero, zero.toShort(), nameOut)
                                    method = owner.getMethod(
                                        nameOut[0] as String,
                                        Int::class.javaPrimitiveType,
                                        Any::class.java,
                                        Any::class.java
                                    )
                                    cache[-36932451] = method
                                }
                                (method as Method).invoke(null, *args) as Long
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // xor is its own inverse, so applying the same derived mask twice
                            // restores a value: with a mask of 6, 5 xor 6 is 3 and 3 xor 6 is 5.
                            values[position] = mixed xor (keyMask xor 0x825e8db4d170438cuL.toLong())
                            // This call is the only place in this branch that can move
                            // cursor.index forward.
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = cursor
                                args[0] = cursor
                                val cache = ReflectionLoader.methodCache
                                var method = cache[-682507279]
                                if (method == null) {
                                    val owner = ReflectionLoader.loadClass(
                                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1033,
                                        (35042 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                                        60 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(zero.toInt(), zero, (zero + 1).toShort(), nameOut)
                                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                    cache[-682507279] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        } else {
                            val current = chars[position]
                            val mixed = try {
                                val args = arrayOfNulls<Any>(3)
                                args[2] = cursor
                                args[1] = cursor
                                args[0] = current.code
                                val cache = ReflectionLoader.methodCache
                                var method = cache[-36932451]
                                if (method == null) {
                                    val owner = ReflectionLoader.loadClass(
                                        android.os.Process.getGidForName("") + 2065,
                                        (12642 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                                        Color.argb(0, 0, 0, 0) + 92
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(zero.toInt(), zero, zero.toShort(), nameOut)
                                    method = owner.getMethod(
                                        nameOut[0] as String,
                                        Int::class.javaPrimitiveType,
                                        Any::class.java,
                                        Any::class.java
                                    )
                                    cache[-36932451] = method
                                }
                                (method as Method).invoke(null, *args) as Long
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            values[position] = mixed / (keyMask / -9052642393220693108L)
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = cursor
                                args[0] = cursor
                                val cache = ReflectionLoader.methodCache
                                var method = cache[-682507279]
                                if (method == null) {
                                    val owner = ReflectionLoader.loadClass(
                                        1033 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                        (android.os.Process.getGidForName("") + 35044).toChar(),
                                        Gravity.getAbsoluteGravity(0, 0) + 60
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(zero.toInt(), zero, (zero + 1).toShort(), nameOut)
                                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                    cache[-682507279] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                    }
                }

                // Builds a reflected member name from the byte table into out[0].
                private fun decodeName(seed: Int, count: Byte, base: Short, out: Array<Any?>) {
                    // The name is 1 - count * 4 bytes. The first byte is 115 - base, and each
                    // later byte subtracts the next table byte from index seed * 3 + 4 onward; a
                    // first value of 110 with table bytes 1 and 4 gives 110, 109, 105.
                    val start = 115 - base
                    val length = 1 - count * 4
                    var value = seed * 3 + 4
                    val table = decodeBytes
                    val bytes = ByteArray(length)
                    var delta: Int
                    var written: Int
                    var position: Int
                    if (table == null) {
                        delta = start
                        written = 0
                        position = value
                    } else {
                        written = 1
                        bytes[0] = start.toByte()
                        // A one-byte name returns here without reading the table.
                        if (written == length) {
                            out[0] = String(bytes, Charsets.ISO_8859_1)
                            return
                        }
                        delta = table[value].toInt()
                        position = value
                        value = start
                    }
                    while (true) {
                        position++
                        val current = written
                        value += -delta
                        written = current + 1
                        bytes[current] = value.toByte()
                        if (written == length) {
                            break
                        }
                        delta = table!![position].toInt()
                    }
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                }
            }
        }

        /**
         * Static state for Body: member counters, the byte table for decodeName, and keyChars with
         * keyMask for decode, plus the tokenAccessor entry that token() calls.
         */
        companion object {
            private var decodeBytes: ByteArray? = byteArrayOf()
            private var decodeSeed = 241

            // Counters that steer the obfuscated control flow.
            private var decodeCounterA = 0
            private var decodeCounterB = 1
            private var counterA = 0
            private var counterB = 1
            private var keyChars: CharArray = charArrayOf()
            private var keyMask = -1742796539455256053L

            /**
             * JvmStatic exposes tokenAccessor as a static method on Body, so Java code or
             * reflection can call it without going through the companion instance.
             */
            @JvmStatic
            fun tokenAccessor(args: Array<Any?>, key: Int, check: Int, identity: Int): Any? {
                return readToken(args)
            }

            /**
             * Casts args[0] to Body and reads its private token, which the companion may access.
             * Any other type in args[0] throws ClassCastException, and an empty array throws
             * ArrayIndexOutOfBoundsException.
             */
            private fun readToken(args: Array<Any?>): Any? {
                val body = args[0] as Body
                val step = counterB + 111
                counterA = step % 128
                val value = body.token
                val nextStep = counterA + 105
                counterB = nextStep % 128
                if (nextStep % 2 != 0) {
                    return value
                }
                throw ArithmeticException("/ by zero")
            }

            // Decodes length chars of the key table starting at offset into out[0].
            private fun decode(mask: Char, offset: Int, length: Int, out: Array<Any?>) {
                // Uses the same two-pass scheme as Action's decode: one Long per table char, then
                // a narrowing pass, with cursor.index moved only by the reflected helpers.
                val cursor = LongCursor()
                val values = LongArray(length)
                cursor.index = 0
                while (true) {
                    val position = cursor.index
                    if (position >= length) {
                        val chars = CharArray(length)
                        cursor.index = 0
                        while (true) {
                            val charPosition = cursor.index
                            if (charPosition >= length) {
                                out[0] = String(chars)
                                return
                            }
                            val step = decodeCounterA + 69
                            decodeCounterB = step % 128
                            chars[charPosition] = values[charPosition].toInt().toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = cursor
                                args[0] = cursor
                                val cache = ReflectionLoader.methodCache
                                var method = cache[-1691766329]
                                if (method == null) {
                                    val owner = ReflectionLoader.loadClass(
                                        TextUtils.getOffsetBefore("", 0) + 1425,
                                        (41065 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                                        54 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(zero.toInt(), zero.toShort(), zero.toInt(), nameOut)
                                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                    cache[-1691766329] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                    }
                    val step = decodeCounterA + 69
                    decodeCounterB = step % 128
                    if (step % 2 == 0) {
                        val current = keyChars[offset shl position]
                        val mixed = try {
                            val args = arrayOf<Any?>(current.code)
                            val cache = ReflectionLoader.methodCache
                            var method = cache[-1954120275]
                            if (method == null) {
                                val owner = ReflectionLoader.loadClass(
                                    View.combineMeasuredStates(0, 0) + 412,
                                    View.resolveSizeAndState(0, 0, 0).toChar(),
                                    44 - (android.os.Process.myPid() shr 22)
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(zero.toInt(), zero.toShort(), (zero + 1).toByte().toInt(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[-1954120275] = method
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val index = cursor.index.toLong()
                        val key = keyMask
                        values[position] = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = mask.code
                            args[2] = key
                            args[1] = index
                            args[0] = mixed
                            val cache = ReflectionLoader.methodCache
                            var method = cache[472202916]
                            if (method == null) {
                                val first = KeyEvent.keyCodeFromString("") + 186
                                val second = (ImageFormat.getBitsPerPixel(0) + 1).toChar()
                                val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val owner = ReflectionLoader.loadClass(
                                    first,
                                    second,
                                    actionKeyTimeout.sign + 37
                                ) as Class<*>
                                val longType = Long::class.javaPrimitiveType
                                method = owner.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                                cache[472202916] = method
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            val cache = ReflectionLoader.methodCache
                            var method = cache[-1691766329]
                            if (method == null) {
                                val first = Drawable.resolveOpacity(0, 0) + 1425
                                val complexValue = TypedValue.complexToFloat(0)
                                val owner = ReflectionLoader.loadClass(
                                    first,
                                    (41065 - (if (complexValue > 0.0F) 1 else if (complexValue == 0.0F) 0 else -1)).toChar(),
                                    View.resolveSize(0, 0) + 54
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(zero.toInt(), zero.toShort(), zero.toInt(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                cache[-1691766329] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // Reads the table char at offset + position, so keyChars must hold at
                        // least offset + length chars.
                        val current = keyChars[offset + position]
                        val mixed = try {
                            val args = arrayOf<Any?>(current.code)
                            val cache = ReflectionLoader.methodCache
                            var method = cache[-1954120275]
                            if (method == null) {
                                val uptime = SystemClock.uptimeMillis()
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                val owner = ReflectionLoader.loadClass(
                                    uptime.sign + 411,
                                    (cpuTime.sign - 1).toChar(),
                                    44 - TextUtils.indexOf("", "", 0)
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(zero.toInt(), zero.toShort(), (zero + 1).toByte().toInt(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[-1954120275] = method
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The helper receives the mixed value, the position as a Long, keyMask and
                        // the mask char's code in that argument order, and its Long result fills
                        // values at this position.
                        val index = cursor.index.toLong()
                        val key = keyMask
                        values[position] = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = mask.code
                            args[2] = key
                            args[1] = index
                            args[0] = mixed
                            val cache = ReflectionLoader.methodCache
                            var method = cache[472202916]
                            if (method == null) {
                                val owner = ReflectionLoader.loadClass(
                                    Color.rgb(0, 0, 0) + 16777402,
                                    (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                    Gravity.getAbsoluteGravity(0, 0) + 38
                                ) as Class<*>
                                val longType = Long::class.javaPrimitiveType
                                method = owner.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                                cache[472202916] = method
                            }
                            (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            val cache = ReflectionLoader.methodCache
                            var method = cache[-1691766329]
                            if (method == null) {
                                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                val owner = ReflectionLoader.loadClass(
                                    1424 - packed.sign,
                                    (Gravity.getAbsoluteGravity(0, 0) + 41065).toChar(),
                                    54 - Color.blue(0)
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(zero.toInt(), zero.toShort(), zero.toInt(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                cache[-1691766329] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            }

            // Builds a reflected member name from the byte table into out[0].
            private fun decodeName(seed: Int, count: Short, base: Int, out: Array<Any?>) {
                // The name is 1 - count * 4 bytes. The first byte is 102 - base * 3, and because
                // position is incremented before each read, the first table byte comes from index
                // 4 - seed * 4. This builder adds the table bytes, so 100 with bytes 3 and -2
                // gives 100, 103, 101.
                var value = 102 - base * 3
                val length = 1 - count * 4
                var position = 3 - seed * 4
                val table = decodeBytes
                val bytes = ByteArray(length)
                var written: Int
                if (table == null) {
                    written = 0
                    value = position + value
                } else {
                    written = 0
                }
                while (true) {
                    position++
                    val next = written + 1
                    bytes[written] = value.toByte()
                    if (next == length) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    val delta = table!![position]
                    written = next
                    value += delta
                }
            }
        }
    }

    /**
     * Static state for ValidationResponse: the counters its members step, decodeName's byte table,
     * and the keyChars table that decode slices.
     */
    companion object {
        private var decodeBytes: ByteArray? = byteArrayOf()
        private var decodeSeed = 128

        // Counters that steer the obfuscated control flow.
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var counterA = 0
        private var counterB = 1
        /**
         * keyChars is read and mapped on each decode call but never replaced, so each call maps
         * the full table again before slicing.
         */
        private var keyChars: CharArray? = charArrayOf()

        // Decodes a slice of the key table, optionally XOR-chained, rotated, reversed and shifted, into out[0].
        private fun decode(text: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
            // The stages run in a fixed order: map the whole table, copy the slice, chain it
            // through the text's bytes, rotate, reverse, then shift. Reordering them changes the
            // output; rotating then reversing arranges the slice differently from reversing then
            // rotating.
            var bytes: ByteArray? = null
            if (text != null) {
                val step = decodeCounterB + 19
                decodeCounterA = step % 128
                if (step % 2 != 0) {
                    (text as java.lang.String).getBytes("")
                    throw NullPointerException()
                }
                bytes = (text as java.lang.String).getBytes("")
            }
            val cursor = ShiftCursor()
            // params must hold at least four ints, read as offset, length, shift and rotation; a
            // shorter array throws ArrayIndexOutOfBoundsException here.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var source = keyChars
            if (source != null) {
                val step = decodeCounterB + 53
                decodeCounterA = step % 128
                val size: Int
                val mapped: CharArray
                var index: Int
                if (step % 2 == 0) {
                    size = source.size
                    mapped = CharArray(size)
                    index = 0
                } else {
                    size = source.size
                    mapped = CharArray(size)
                    index = 1
                }
                while (index < size) {
                    val innerStep = decodeCounterA + 115
                    decodeCounterB = innerStep % 128
                    val current = source[index]
                    // Each char code goes to a reflected int-to-char helper; the resolved Method
                    // is stored in methodCache under its key and reused by later calls.
                    val converted = try {
                        val args = arrayOf<Any?>(current.code)
                        val cache = ReflectionLoader.methodCache
                        var method = cache[-741071399]
                        if (method == null) {
                            val owner = ReflectionLoader.loadClass(
                                1847 - View.getDefaultSize(0, 0),
                                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                TextUtils.indexOf("", '0', 0) + 47
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero.toInt(), (zero.toInt() or 0x38).toByte().toInt(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[-741071399] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = converted
                    index++
                }
                source = mapped
            }
            var chars = CharArray(length)
            // The slice covers indexes offset through offset + length - 1 of the mapped table; if
            // offset + length exceeds the table size, arraycopy throws.
            System.arraycopy(source, offset, chars, 0, length)
            // Without text bytes the chaining stage is skipped, and the slice goes on to rotation
            // unchanged.
            if (bytes != null) {
                val decoded = CharArray(length)
                cursor.index = 0
                // previous starts at char 0 and afterwards holds the last decoded char, so each
                // output depends on the one before it, while the first depends only on its own
                // input.
                var previous = '\u0000'
                while (true) {
                    val position = cursor.index
                    if (position >= length) {
                        chars = decoded
                        break
                    }
                    // The text byte at the same index picks the helper: a byte equal to 1 selects
                    // one two-argument helper and any other value selects the other, and both get
                    // the current char and the previous decoded char. The text therefore needs at
                    // least length bytes.
                    if (bytes[position].toInt() == 1) {
                        val current = chars[position]
                        decoded[position] = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val cache = ReflectionLoader.methodCache
                            var method = cache[-1630594109]
                            if (method == null) {
                                val owner = ReflectionLoader.loadClass(
                                    654 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                    (TextUtils.indexOf("", '0', 0) + 1).toChar(),
                                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 58
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(zero.toShort(), zero.toInt(), (zero.toInt() or 0x36).toByte().toInt(), nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-1630594109] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = chars[position]
                        decoded[position] = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val cache = ReflectionLoader.methodCache
                            var method = cache[637854715]
                            if (method == null) {
                                val owner = ReflectionLoader.loadClass(
                                    1928 - ExpandableListView.getPackedPositionChild(0L),
                                    (53090 - TextUtils.indexOf("", '0', 0)).toChar(),
                                    40 - ExpandableListView.getPackedPositionGroup(0L)
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(zero.toShort(), zero.toInt(), zero.toInt(), nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[637854715] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous is taken from decoded before the cursor call, so it is the char
                    // just written for this position.
                    previous = decoded[cursor.index]
                    // Only this reflected call can move cursor.index, so the chaining loop ends
                    // once it has stepped the index to length.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val cache = ReflectionLoader.methodCache
                        var method = cache[-1724945334]
                        if (method == null) {
                            val owner = ReflectionLoader.loadClass(
                                Color.green(0) + 1969,
                                View.resolveSizeAndState(0, 0, 0).toChar(),
                                -16777180 - Color.rgb(0, 0, 0)
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), zero.toInt(), (zero.toInt() or 0x35).toByte().toInt(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[-1724945334] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            var reverseIndex: Int
            // Rotation moves the first rotation chars to the end: length 5 with rotation 2 turns
            // abcde into cdeab, because rotated[0..1] lands at index 3 and rotated[2..4] at index
            // 0. rotation must not exceed length, or split goes negative.
            if (rotation > 0) {
                val step = decodeCounterA + 99
                decodeCounterB = step % 128
                val rotated = CharArray(length)
                reverseIndex = 0
                System.arraycopy(chars, 0, rotated, 0, length)
                val split = length - rotation
                System.arraycopy(rotated, 0, chars, split, rotation)
                System.arraycopy(rotated, rotation, chars, 0, split)
            } else {
                reverseIndex = 0
            }
            // Reversal writes position i from position length - i - 1, so abc becomes cba; the
            // loop index passes through cursor.index, which is left at length afterwards.
            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    cursor.index = reverseIndex
                    reverseIndex = cursor.index
                    if (reverseIndex >= length) {
                        break
                    }
                    reversed[reverseIndex] = chars[length - reverseIndex - 1]
                    reverseIndex++
                }
                chars = reversed
            }
            // Shifting subtracts params[2] from each code and wraps to 16 bits: d (100) with shift
            // 3 becomes a (97), while code 1 with shift 3 becomes 65534.
            if (shift > 0) {
                val step = decodeCounterA + 85
                decodeCounterB = step % 128
                var shiftIndex = 0
                while (true) {
                    cursor.index = shiftIndex
                    shiftIndex = cursor.index
                    if (shiftIndex >= length) {
                        break
                    }
                    chars[shiftIndex] = (chars[shiftIndex].code - params[2]).toChar()
                    shiftIndex++
                }
            }
            // The output has exactly length chars, whichever of the optional stages ran.
            out[0] = String(chars)
        }

        // Builds a reflected member name from the byte table into out[0].
        private fun decodeName(seed: Short, count: Int, base: Int, out: Array<Any?>) {
            // The name is count * 3 + 1 bytes. The first byte is 122 - base, and each later byte
            // adds the table byte at position, which starts at seed * 3 + 4; a first value of 100
            // with table bytes 3 and -2 gives 100, 103, 101.
            val length = count * 3 + 1
            val table = decodeBytes
            var position = seed * 3 + 4
            var value = 122 - base
            val bytes = ByteArray(length)
            val last = length - 1
            var written: Int
            if (table == null) {
                written = 0
                value = position++ + last
            } else {
                written = 0
            }
            while (true) {
                bytes[written] = value.toByte()
                val next = written + 1
                // written is compared to last before the table read, so a one-byte name never
                // touches the table.
                if (written == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![position]
                position++
                written = next
                value += delta
            }
        }
    }
}

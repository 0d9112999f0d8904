/*
 * Keeps the media recorded for an ordered list of actions and reports progress and video details
 * through SdkEvents. addMedia appends a media, reports the action that media completes, then
 * refreshState sets currentStep to the media count and totalSteps to the action count.
 * currentAction and currentStatus read those counters, so their values depend on refreshState
 * having run after the last change. readVideoInfo collects a file's hash, duration, bitrate, frame
 * count, size and two integers from the first track's format. It logs a line about the file,
 * dispatches a VIDEO_METADATA event with the action names and status, and returns the info, or
 * null if any step throws.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.ErrorHandler
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig
import java.io.File
import kotlinx.coroutines.CoroutineScope
import io.unico.internal.AnalyticsEvent as Analytics
import io.unico.internal.EventLogger as SdkEvents
import io.unico.internal.MediaTagResolver as MediaTagger
import io.unico.internal.OzLocalizationCodeCompanion as SessionContract

/**
 * The session state (actions, media, step counters) is per instance, while the branch counters in
 * the companion are shared by every instance.
 */
public abstract class BaseCaptureSession(
   private val request: SessionContract.AnalysisRequest,
   scope: CoroutineScope,
   private val config: OzConfig,
   tag: MediaTagger,
   private val logTag: String = run {
      // default tag is stored as an encoded string
      val c = (29723 - (android.os.Process.myPid() shr 22)).toChar();
      val i2 = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 13;
      val i3 = ViewConfiguration.getJumpTapTimeout() shr 16;
      val os = arrayOfNulls<Any>(1);
      /**
       * The text is written into os[0], then cast, interned and used as the tag for the log line
       * in readVideoInfo.
       */
      decryptString(c, i2, i3, os);
      (os[0] as String).intern()
   },
   invoker: Function3<Any?, Any?, Any?, Unit> = { _, _, _ -> },
   onAddExternalMediaHandler: SdkEvents = SdkEvents,
   onSendLosslessFrameHandler: LosslessFrameHandler = LosslessFrameHandler.DEFAULT,
   onOptimizeSemiPlanarFrameHandler: SemiPlanarFrameHandler = SemiPlanarFrameHandler.DEFAULT,
   onVideoDroppedHandler: VideoDroppedHandler = VideoDroppedHandler()
) : SessionContract.Controller, ErrorHandler {

   // Zero-based index of the next action to complete. After refreshState it equals the number of
   // stored media.
   private var currentStep: Int = 0

   // Stays 0 until refreshState runs with a non-empty action list, and while it is 0 currentStatus
   // returns null.
   private var totalSteps: Int = 0

   // Order matters: the n-th stored media is matched with the action at index n.
   private var actions: List<OzAction> = emptyList()

   // Appended only by addMedia, and its size drives currentStep.
   private val mediaList: MutableList<OzAbstractMedia> = ArrayList()

   // The returned info is the same value that is serialized into the VIDEO_METADATA event payload.
   private fun readVideoInfo(file: File): Analytics.Payload.VideoInfo? {
      // Any exception in the hash, either media reader, a missing format key or the dispatch
      // itself is caught here, and the method then returns null.
      val result = runCatching {
         val hash = file.hashHex();
         val retriever = MediaMetadataRetriever();
         val duration: Long;
         val bitrate: String?;
         val frameCount: Int?;
         try {
         retriever.setDataSource(file.absolutePath);
         // In milliseconds. A missing value becomes 0 rather than failing the whole read.
         val durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
         if (durationText != null) {
            // Text that is not a number throws here and fails the whole read, unlike a missing
            // value.
            duration = durationText.toLong();
         } else {
            branchState = (branchCounter + 41) % 128;
            duration = 0L;
         }

         // Passed on as the raw string and possibly null.
         bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
         // The frame count key exists only from API 28. So null means the platform
         // cannot report it, while 0 means the value was absent or not a number.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            frameCount = null;
         } else {
            val parsed = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)?.toIntOrNull();
            if (parsed == null) {
               frameCount = 0;
            } else {
               val next = branchState + 87;
               branchCounter = next % 128;
               frameCount = parsed;
            }
         }

         } finally {
            // Released even when reading metadata throws, and the exception still reaches
            // runCatching.
            retriever.release();
         }
         val length = file.length();
         val extractor = MediaExtractor();
         val firstTrackValue: Int;
         val secondTrackValue: Int;
         try {
         extractor.setDataSource(file.absolutePath);
         // Reads track 0 only, so a file with no tracks throws and the method returns null.
         val trackFormat = extractor.getTrackFormat(0);

         // format keys and log texts are stored as encoded strings
         val c = (38932 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar();
         val i1 = 8 - SystemClock.uptimeMillis().compareTo(0L);
         val i2 = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 394;
         val os = arrayOfNulls<Any>(1);
         decryptString(c, i1, i2, os);
         // getInteger throws when the format lacks the key, which also makes the result null.
         firstTrackValue = trackFormat.getInteger((os[0] as String).intern());

         val c1 = ((ViewConfiguration.getPressedStateDuration() shr 16) + 58166).toChar();
         val i3 = TextUtils.lastIndexOf("", '0', 0) + 6;
         val i4 = 401 - ExpandableListView.getPackedPositionType(0L);
         val os1 = arrayOfNulls<Any>(1);
         decryptString(c1, i3, i4, os1);
         secondTrackValue = trackFormat.getInteger((os1[0] as String).intern());
         } finally {
            // Released in finally for the same reason as the retriever above.
            extractor.release();
         }

         val c2 = (14786 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toChar();
         val i5 = 3 - Drawable.resolveOpacity(0, 0);
         val i6 = View.getDefaultSize(0, 0) + 406;
         val os2 = arrayOfNulls<Any>(1);
         decryptString(c2, i5, i6, os2);
         // The duration in milliseconds becomes text with a suffix appended, so a missing duration
         // is sent as "0" plus that suffix.
         val durationString = duration.toString() + (os2[0] as String).intern();

         val videoInfo = Analytics.Payload.VideoInfo(bitrate, durationString, DeviceInfo.summary(arrayOf(), 1, 0, 0) as String, frameCount,
            firstTrackValue, secondTrackValue, length);

         val c3 = Color.argb(0, 0, 0, 0).toChar();
         val i7 = 27 - TextUtils.indexOf("", "", 0);
         val i8 = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 409;
         val os3 = arrayOfNulls<Any>(1);
         decryptString(c3, i7, i8, os3);
         val s3 = (os3[0] as String).intern();
         val name = file.name;
         val c4 = (ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) - 1).toChar();
         val i9 = 9 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L);
         val i10 = 230 - MotionEvent.axisFromString("");
         val os4 = arrayOfNulls<Any>(1);
         decryptString(c4, i9, i10, os4);
         val s4 = (os4[0] as String).intern();
         val exists = file.exists();
         val c5 = (View.resolveSizeAndState(0, 0, 0) + 7949).toChar();
         val i11 = PointF.length(0.0f, 0.0f).compareTo(0.0f) + 7;
         val i12 = ExpandableListView.getPackedPositionGroup(0L) + 239;
         val os5 = arrayOfNulls<Any>(1);
         decryptString(c5, i11, i12, os5);
         val s5 = (os5[0] as String).intern();
         // Integer division rounds down: 1500 bytes gives 1, and anything under 1024 bytes gives
         // 0.
         val sizeKb = file.length() / 1024;
         val c6 = (64586 - ViewConfiguration.getScrollFriction().compareTo(0.0f)).toChar();
         val i13 = 4 - SystemClock.uptimeMillis().compareTo(0L);
         val i14 = 245 - MotionEvent.axisFromString("");
         val os6 = arrayOfNulls<Any>(1);
         decryptString(c6, i13, i14, os6);
         // The logged line alternates fixed texts with the file name, whether it exists and its
         // size in KB.
         SdkEvents.log(logTag, s3 + name + s4 + exists + s5 + sizeKb + (os6[0] as String).intern());

         // Names are kept in action order so that the receiver can match them with status
         // positions.
         val actionNames = ArrayList<String>(actions.size);
         for (action in actions) {
            actionNames.add(action.name);
            branchCounter = (branchState + 79) % 128;
         }

         // For 3 actions with 1 media stored, actionName is the second action's name and status is
         // "1/3".
         val payload = Analytics.Payload(
            actions = actionNames,
            actionName = currentAction()?.name,
            status = currentStatus(),
            videoMetadata = GsonProvider.gson().toJsonTree(videoInfo).asJsonObject,
            fileHash = hash
         );
         SdkEvents.dispatch(arrayOf<Any?>(Analytics.Type.VIDEO_METADATA, payload, null, false, 12, null),
            1361562286, -1361562286, 12);
         videoInfo
      };

      if (result.isFailure) {
         branchState = (branchCounter + 47) % 128;
      }
      return result.getOrNull();
   }

   // Null when there are no actions or when every action already has media, for example step 3 of
   // 3.
   private fun currentAction(): OzAction? = actions.getOrNull(currentStep)

   /** How far the session is: the media taken of all the actions, or null before there are any. */
   private fun currentStatus(): String? = if (totalSteps == 0) null else "$currentStep/$totalSteps"

   // Each stored media completes one action.
   private fun refreshState() {
      // Must run after every change to mediaList or actions, or currentStep and status go stale.
      currentStep = mediaList.size
      totalSteps = actions.size
   }

   public companion object {
      // The string table is stripped from this copy: the text stays empty.
      @JvmStatic
      private fun decryptString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
         out[0] = ""
      }

      // control-flow counters
      private var branchCounter: Int = 0

      private var branchState: Int = 0

      @JvmStatic
      private fun addMedia(args: Array<Any?>): Any? {
         val session = args[0] as BaseCaptureSession;
         val media = args[1] as OzAbstractMedia;
         val next = branchCounter + 29;
         branchState = next % 128;
         // Both branches append, report and refresh the same way, so the parity only changes which
         // counter update runs.
         if (next % 2 != 0) {
            session.mediaList.add(media);
            // Read before refreshState, so it is the action at the old step, the one this media
            // completes. With 1 media stored, adding a second media reports actions[1] and then
            // moves the step to 2.
            val action = session.currentAction();
            if (action != null) {
               reportAction(action);
            }
            session.refreshState();
            branchState = (branchCounter + 101) % 128;
            return null;
         }
         session.mediaList.add(media);
         session.currentAction()?.let { reportAction(it) };
         session.refreshState();
         return null;
      }

      @JvmStatic
      private fun reportAction(action: OzAction) {
         SdkEvents.dispatch(arrayOf<Any?>(Analytics.Type.ACTION, Analytics.Payload(actionName = action.name), null, false,
            12, null), 1361562286, -1361562286, 12);
         branchState = (branchCounter + 7) % 128;
      }
   }
}

/*
 * Binds a CameraX preview and a YUV image-analysis stream for the configured lens, picks a target
 * resolution from the camera's YUV output sizes, applies the sensor orientation and reports the
 * bound camera's characteristics. invoke waits for the camera provider off the caller's
 * dispatcher, then takes settings, target size, analyzer, executor and lifecycle owner from the
 * CameraSession passed in. The companion rebuilds text (a system-service name, a log message,
 * reflective method names) from static tables, calling helper methods that are looked up by
 * reflection and kept in DexLoader.methodCache. flowState and flowToggle are static, so every
 * instance and every call shares them and their values carry over between invocations.
 */
package io.unico.internal

import io.unico.sdk.capture.ReflectionCache as DexLoader
import io.unico.internal.CameraXController as CameraSession
import io.unico.internal.CameraSizeSelector as CameraSizes
import io.unico.internal.LivenessSessionController as CameraInfoReporter
import io.unico.internal.PreviewRotation as PreviewTransforms
import android.content.Context
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.CameraSelector
import com.google.common.util.concurrent.ListenableFuture
import java.lang.reflect.Method

/**
 * Implements a suspending function type, so an instance can be handed straight to a coroutine
 * builder; value is only forwarded to the camera-info dispatch.
 */
internal class MediaSetLoader(
  private val count: CameraSession,
  private val context: Context,
  private val value: Long,
  private val provider: ListenableFuture<ProcessCameraProvider>,
  private val previewView: PreviewView,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // provider.get() blocks until the future completes, hence Dispatchers.IO; a failure here is
    // outside the try below and propagates out of invoke.
    val cameraProvider = withContext(Dispatchers.IO) { provider.get() }
    val cameras = cameraProvider.availableCameraInfos.map { Camera2CameraInfo.from(it) }
    // Nothing is bound when CameraSession reports no usable camera among the provider's cameras.
    if (!count.hasUsableCamera(cameras)) return
    val preview = Preview.Builder().build()
    preview.setSurfaceProvider(previewView.surfaceProvider)
    val selector = if (count.settings.useMainCamera) CameraSelector.DEFAULT_BACK_CAMERA else CameraSelector.DEFAULT_FRONT_CAMERA
    val serviceName = arrayOfNulls<Any>(1)
    // The service name is rebuilt into serviceName[0]; if that lookup does not yield a
    // CameraManager, the safe cast gives null and the class-typed lookup is used, with !!
    // requiring it to exist.
    decodeString(null, 127 - View.MeasureSpec.makeMeasureSpec(0, 0), null, "", serviceName)
    val manager = context.getSystemService((serviceName[0] as String).intern()) as? CameraManager
      ?: context.getSystemService(CameraManager::class.java)!!
    val cameraIds = manager.cameraIdList
    // On the first call flowToggle becomes (0 + 85) % 128 = 85.
    flowToggle = (flowState + 85) % 128
    var cameraId: String? = null
    for (id in cameraIds) {
      val chars = manager.getCameraCharacteristics(id)
      // Ids whose LENS_FACING differs from the selector's are skipped, so the first id with
      // matching facing is taken.
      if (chars.get(CameraCharacteristics.LENS_FACING) != selector.lensFacing) continue
      // Opaque guard: an odd step aborts with a NullPointerException
      val check = flowToggle + 117
      flowState = check % 128
      if (check % 2 != 0) throw NullPointerException()
      cameraId = id
      break
    }
    // With no matching id, targetSize keeps the value it already had.
    if (cameraId != null) {
      // Format 0x23 is ImageFormat.YUV_420_888, the format the analysis stream requests, so the
      // size is one that stream can deliver.
      val size = manager.getCameraCharacteristics(cameraId).get(
        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
      )?.getOutputSizes(0x23)
      count.targetSize = CameraSizes.chooseSizeWithAspect(size, count.settings.resolution)
    }
    // targetSize must be non-null from here on: the !! below throws if neither this lookup nor
    // earlier code set it.
    count.applyTargetSize(count.targetSize)
    // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is still busy, so each analysis
    // sees the newest frame.
    val info = ImageAnalysis.Builder()
      .setTargetResolution(PreviewTransforms.rotate(count.targetSize!!))
      .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
      .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
      .build()
    val executor = count.analysisExecutor
    // Frames reach count.frameAnalyzer through AnalyzerBridge on count.analysisExecutor.
    info.setAnalyzer(executor, AnalyzerBridge(count.frameAnalyzer))
    try {
      // Clearing earlier use cases first keeps this bind from conflicting with a previous
      // session's preview or analysis.
      cameraProvider.unbindAll()
      val camera = cameraProvider.bindToLifecycle(count.lifecycleOwner, selector, preview, info)
      val orientation = camera.cameraInfo.sensorRotationDegrees
      var match: CameraSpecs.Orientation? = null
      // Picks the enum entry whose degrees equals the sensor rotation; with no match
      // applyOrientation is not called.
      for (candidate in CameraSpecs.Orientation.values()) {
        val step = flowState + 39
        flowToggle = step % 128
        // Parity guard on the shared counter: after the first call's loop above, step = 74 + 39 =
        // 113, odd, so the loop continues.
        if (step % 2 == 0) {
          candidate.degrees
          throw NullPointerException()
        }
        if (candidate.degrees == orientation) {
          match = candidate
          break
        }
        flowToggle = (flowState + 85) % 128
      }
      if (match != null) {
        flowState = (flowToggle + 63) % 128
        count.applyOrientation(match)
      }
      // Characteristics are re-read from the camera actually bound; the !! requires a stream
      // configuration map, and size is recomputed from it.
      val cameraInfo = Camera2CameraInfo.from(camera.cameraInfo)
      val outputSizes = cameraInfo.getCameraCharacteristic(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!.getOutputSizes(0x23)
      val size = CameraSizes.chooseSizeWithAspect(outputSizes, count.settings.resolution)
      val physicalSize = cameraInfo.getCameraCharacteristic(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
      val focalLengths = cameraInfo.getCameraCharacteristic(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
      val lensFacing = cameraInfo.getCameraCharacteristic(CameraCharacteristics.LENS_FACING)
      // cameraId is null here when the manager lookup found no id with matching facing.
      CameraInfoReporter.dispatch(
        arrayOf<Any?>(count, context, orientation, physicalSize, focalLengths, size, outputSizes, true, cameraId, lensFacing, value),
        1782887536,
        -1782887529,
        orientation,
      )
    } catch (e: Exception) {
      // Any Exception from unbinding, binding, orientation or reporting ends here; it is logged at
      // level 5 with a rebuilt message and not rethrown.
      val logger = count.logger
      val friction = ViewConfiguration.getScrollFriction()
      val message = arrayOfNulls<Any>(1)
      // The offset is 128 minus the sign of the scroll friction.
      decodeString(null, 128 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1), null, "", message)
      logger.log(5, null, (message[0] as String).intern())
    }
  }

  companion object {
    // Key material for name decoding (placeholder values)
    private var keyBytes: ByteArray? = byteArrayOf()
    private var keySeed = 192
    /**
     * Counters kept mod 128 during decoding; neither feeds into the decoded text.
     */
    private var decodeCounter = 0
    private var decodeCursor = 1
    /**
     * Every update takes % 128 of a non-negative sum, so both counters stay in 0..127.
     */
    private var flowState = 0
    private var flowToggle = 1
    private var charTable: CharArray? = charArrayOf()
    private var charOffsetSeed = -448221218
    /**
     * These flags pick decodeString's input: while decodeFromBytes is true the bytes path runs and
     * chars and codes are ignored.
     */
    private var decodeFromChars = true
    private var decodeFromBytes = true

    // Decodes an obfuscated string through the character table into out[0]
    private fun decodeString(text: String?, offset: Int, codes: IntArray?, bytesText: String?, out: Array<Any?>) {
      // The character table is stripped from this copy: the text stays empty.
      if (charTable!!.isEmpty()) { out[0] = ""; return }
      val bytes = bytesText?.toByteArray(charset(""))
      val chars = text?.toCharArray()
      // DecodeState carries index and length between the loop and the reflective step method.
      val state = DecodeState()
      var table = charTable
      // Each table character is first mapped through a reflective method, and later lookups use
      // the mapped table.
      if (table != null) {
        val length = table.size
        val mapped = CharArray(length)
        decodeCounter = (decodeCursor + 93) % 128
        var position = 0
        while (position < length) {
          val ch = table[position]
          val converted: Char
          try {
            val args = arrayOf<Any?>(ch.code)
            val cache = DexLoader.methodCache
            // The Method is resolved once per cache key; later calls reuse the cached instance.
            var method = cache[-1903672821]
            if (method == null) {
              val complexToFloat = TypedValue.complexToFloat(0)
              val owner = DexLoader.loadClass(
                (5104 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                ((Process.getThreadPriority(0) + 20) shr 6) + 911,
                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 36,
              ) as Class<*>
              val first: Byte = 0
              val second: Byte = first
              val name = arrayOfNulls<Any>(1)
              decodeName(first.toInt(), second.toInt(), (second - 1).toByte().toInt(), name)
              method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
              cache[-1903672821] = method
            }
            converted = (method as Method).invoke(null, *args) as Char
          } catch (e: Throwable) {
            // Method.invoke wraps thrown exceptions in InvocationTargetException; rethrowing the
            // cause surfaces the original error.
            throw e.cause ?: e
          }
          mapped[position] = converted
          position++
        }
        table = mapped
      }
      // shift comes from a second reflective method applied to charOffsetSeed and is subtracted
      // from every output character.
      val seed = charOffsetSeed
      val shift: Int
      try {
        val args = arrayOf<Any?>(seed)
        val cache = DexLoader.methodCache
        var method = cache[821754110]
        if (method == null) {
          val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
          method = (DexLoader.loadClass(
            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
            229 - Color.green(0),
            33 - Process.getGidForName(""),
          ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
          cache[821754110] = method
        }
        shift = (method as Method).invoke(null, *args) as Int
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      if (!decodeFromBytes) {
        if (!decodeFromChars) {
          state.length = codes!!.size
          val result = CharArray(state.length)
          var position = 0
          while (true) {
            state.index = position
            position = state.index
            var end = state.length
            if (position >= end) break
            // end - position reads the input back to front: with length 3, positions 0, 1, 2 read
            // elements 2, 1, 0, so the text comes out reversed.
            end--
            result[position] = (table!![codes[end - position] - offset].code - shift).toChar()
            position++
          }
          out[0] = String(result)
          return
        }
        state.length = chars!!.size
        val result = CharArray(state.length)
        state.index = 0
        decodeCursor = (decodeCounter + 123) % 128
        while (true) {
          // The loop never increments index itself; it re-reads state.index each pass and relies
          // on the reflective call to advance it.
          val position = state.index
          var end = state.length
          if (position >= end) {
            out[0] = String(result)
            return
          }
          decodeCursor = (decodeCounter + 53) % 128
          end--
          result[position] = (table!![chars[end - position].code - offset].code - shift).toChar()
          try {
            val args = arrayOf<Any?>(state, state)
            val cache = DexLoader.methodCache
            var method = cache[-1784288645]
            if (method == null) {
              val owner = DexLoader.loadClass(
                TextUtils.indexOf("", "").toChar(),
                2479 - TextUtils.indexOf("", ""),
                View.MeasureSpec.makeMeasureSpec(0, 0) + 34,
              ) as Class<*>
              val first: Byte = 1
              val second = (first - 1).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeName(first.toInt(), second.toInt(), (second - 1).toByte().toInt(), name)
              method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
              cache[-1784288645] = method
            }
            (method as Method).invoke(null, *args)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
      }
      // Bytes are signed, and offset is added rather than subtracted before indexing the table.
      state.length = bytes!!.size
      val result = CharArray(state.length)
      state.index = 0
      while (true) {
        val position = state.index
        var end = state.length
        if (position >= end) {
          out[0] = String(result)
          return
        }
        // Same back-to-front read as the other paths.
        end--
        result[position] = (table!![bytes[end - position] + offset].code - shift).toChar()
        try {
          val args = arrayOf<Any?>(state, state)
          val cache = DexLoader.methodCache
          var method = cache[-1784288645]
          if (method == null) {
            val owner = DexLoader.loadClass(
              View.MeasureSpec.getMode(0).toChar(),
              (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2479,
              33 - TextUtils.lastIndexOf("", '0'),
            ) as Class<*>
            val first: Byte = 1
            val second = (first - 1).toByte()
            val name = arrayOfNulls<Any>(1)
            decodeName(first.toInt(), second.toInt(), (second - 1).toByte().toInt(), name)
            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
            cache[-1784288645] = method
          }
          (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
    }

    // Builds a reflective member name from the key bytes into out[0]
    private fun decodeName(first: Int, second: Int, third: Int, out: Array<Any?>) {
      val key = keyBytes
      // current is the first byte written; each later byte adds the next key byte to it.
      var current = 109 - first * 2
      // size = 1 - 3 * second; both callers pass second 0, so size is 1 and the loop returns after
      // one write without indexing key.
      val size = 1 - second * 3
      var position = third + 4
      val result = ByteArray(size)
      val last = size - 1
      val index: Int
      // With no key, the starting value becomes last + position instead.
      if (key == null) {
        current = last + position
        index = 0
      } else {
        index = 0
      }
      var cursor = index
      while (true) {
        // position is incremented before use, so the first key byte read is at third + 5.
        position++
        result[cursor] = current.toByte()
        if (cursor == last) {
          // ISO_8859_1 maps each byte to exactly one character, keeping the name's length equal to
          // size.
          out[0] = String(result, Charsets.ISO_8859_1)
          return
        }
        cursor++
        current += key!![position]
      }
    }
  }
}

/*
 * Hosts a liveness capture screen as a fragment that implements LivenessView, handing capture work
 * to a presenter and reporting the outcome through the parent fragment manager's result API.
 * Instances come only from create, which checks the license and a runtime permission before
 * packing the requested actions into the arguments as enum ordinals; if the permission is missing
 * it throws. In the lifecycle, onViewCreated builds the presenter and view binding and starts
 * capture, onResume reattaches, onPause logs and pauses, and view and presenter are released in
 * onDestroyView and onDestroy. The companion's private decoders rebuild text at run time from
 * fixed data, calling helpers through reflection cached in ReflectionCache.
 */
package io.unico.liveness.sdk.screens

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewPropertyAnimator
import android.widget.ExpandableListView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import io.unico.internal.ActivityActionBinding
import io.unico.internal.DecoderState
import io.unico.internal.DisplayUtils
import io.unico.internal.EventLogger
import io.unico.internal.HostMode
import io.unico.internal.KeyedDecoderState
import io.unico.internal.LivenessContract
import io.unico.internal.LivenessView
import io.unico.internal.PresenterFactory
import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.Icon
import io.unico.liveness.sdk.customization.UICustomization

import java.lang.reflect.Method
import io.unico.sdk.capture.ReflectionCache

internal class LivenessFragment private constructor() : Fragment(R.layout.activity_action), LivenessView {

  private var analysisRequest: ActivityActionBinding? = null
  private var folderIdAnimator: ViewPropertyAnimator? = null
  private var mediaSetIcon: Icon? = null
  private var lowLightDetected = false
  /**
   * Captured from the global SDK config when the fragment instance is constructed, not read again
   * on each access.
   */
  private val customizationValue: UICustomization = OzLivenessSDK.config.customization
  private val allowDebugVisualizationValue: Boolean = OzLivenessSDK.config.allowDebugVisualization
  /**
   * Built on first access from the fragment's current context; the lazy delegate keeps whatever it
   * first computes, including null if first read while detached.
   */
  private val localeContextValue: Context? by lazy {
    context?.let { DisplayUtils.withLocale(it, OzLivenessSDK.config.locale) }
  }
  /**
   * Turns the ordinals stored by create back into actions, so the mapping depends on OzAction
   * keeping the same declaration order; an absent array gives an empty list, and requireArguments
   * throws if the fragment has no arguments.
   */
  private val actionsList: List<OzAction> by lazy {
    requireArguments().getIntArray(OzLivenessSDK.Extra.EXTRA_ACTIONS)
        ?.map { OzAction.values()[it] }
        ?: emptyList()
  }
  private var presenterValue: LivenessContract.Presenter? = null

  companion object {
    private val stringBytes: ByteArray? = byteArrayOf()
    private val analysisListenerChars: CharArray? = charArrayOf()
    private val keyedStringBytes: ByteArray? = byteArrayOf()
    private const val KEYED_LONG = 1858022572277248922L
    private const val KEYED_INT = 998840207
    private const val KEYED_CHAR = '\u339a'
    private const val KEYED_MASK = 0x19c905af6d3e339aL

    @JvmStatic
    fun create(actions: List<OzAction>): LivenessFragment {
      OzLivenessSDK.licenseManager.checkLicense()
      val context = OzLivenessSDK.requireContext
      val permissionOut = arrayOfNulls<Any>(1)
      // Rebuilds the permission name; decodeKeyed writes its result into slot 0 of the array it is
      // given, which is why a one-slot array is passed.
      decodeKeyed(
          -812481442 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
          "",
          "",
          "\u0000\u0000\u0000\u0000",
          Color.alpha(0).toChar(),
          permissionOut
      )
      // checkSelfPermission returns PERMISSION_GRANTED, which is 0, when the app holds the
      // permission.
      val hasPermissions =
          ContextCompat.checkSelfPermission(context, (permissionOut[0] as String).intern()) ==
              0
      if (hasPermissions) {
        return LivenessFragment().apply {
          // Enums cannot go into a Bundle directly, so actions travel as an IntArray of ordinals;
          // for example actions with ordinals 2 and 0 are stored as [2, 0] and restored in that
          // order.
          val enumOrdinals = actions.map { it.ordinal }
          arguments =
              bundleOf(
                  Pair(
                      OzLivenessSDK.Extra.EXTRA_ACTIONS,
                      enumOrdinals.toIntArray()
                  ),
              )
        }
      }
      // Reached only without the permission; the exception message is rebuilt the same way as the
      // permission name.
      val errorOut = arrayOfNulls<Any>(1)
      decodeKeyed(
          (ViewConfiguration.getDoubleTapTimeout() shr 16) + 956377529,
          "",
          "",
          "\u0000\u0000\u0000\u0000",
          (KeyEvent.getMaxKeyCode() shr 16).toChar(),
          errorOut
      )
      val errorStr = (errorOut[0] as String).intern()
      throw IllegalStateException(errorStr)
    }

    // Reflection failures surface with their original cause.
    private inline fun <T> rethrowCause(block: () -> T): T =
        try {
          block()
        } catch (e: Throwable) {
          throw e.cause ?: e
        }

    // Looks up a reflected method in the shared cache, loading and storing it on a miss.
    private fun cachedMethod(key: Int, load: () -> Method): Method {
      val methods = ReflectionCache.methods
      var method = methods[key]
      if (method == null) {
        method = load()
        methods[key] = method
      }
      return method as Method
    }

    /**
     * Builds a string of count*4+1 chars as a running difference: the first char is 104 - seed*2,
     * and each next one is the previous value minus the next byte of stringBytes, read from index
     * 4 - offset*2 on. Each byte is masked to 0..255 before becoming a char. For count 2 the
     * result has 9 chars and reads 8 table bytes.
     */
    private fun decodeMethodName(count: Int, seed: Int, offset: Int): String {
      val bytes = stringBytes
      var value = 104 - seed * 2
      val size = count * 4 + 1
      var index = 4 - offset * 2
      val strBytesA = ByteArray(size)
      var pos = 0
      // With no table, the first char comes from size minus index instead of the seed.
      if (bytes == null) {
        value = size + -index
        index++
      }
      while (true) {
        val next = pos + 1
        strBytesA[pos] = value.toByte()
        if (next == size) {
          return String(CharArray(size) { (strBytesA[it].toInt() and 0xFF).toChar() })
        }
        val b = bytes!![index]
        index++
        pos = next
        value += -b
      }
    }

    /**
     * Same scheme as decodeMethodName but as a running sum: count*2+1 chars, starting at
     * seed*2+108 and adding each byte of keyedStringBytes from index offset*4+4. For count 3 the
     * result has 7 chars built from 6 table bytes.
     */
    private fun decodeKeyedMethodName(count: Int, seed: Int, offset: Int): String {
      var value = seed * 2 + 108
      val bytes = keyedStringBytes
      var index = offset * 4 + 4
      val size = count * 2 + 1
      val strBytesA = ByteArray(size)
      var pos = -1
      val last = size - 1
      if (bytes == null) {
        value = last + index
        index++
      }
      while (true) {
        pos++
        strBytesA[pos] = value.toByte()
        if (pos == last) {
          return String(CharArray(size) { (strBytesA[it].toInt() and 0xFF).toChar() })
        }
        val b = bytes!![index]
        index++
        value += b
      }
    }

    /**
     * Rebuilds a string into out[0] from a slice of the char table; indexes holds start, length,
     * rotation and left shift, in that order. The steps run in a fixed order: per-char table
     * transform, optional per-char combine with str's flag bytes, left rotation, optional
     * reversal, then subtraction of the rotation from every char, and changing the order changes
     * the output.
     */
    private fun decodeString(str: String?, reverse: Boolean, indexes: IntArray, out: Array<Any?>) {
      val strBytes = str?.toByteArray(charset(""))
      val state = DecoderState()
      val start = indexes[0]
      val chars = indexes[1]
      val rot = indexes[2]
      val swap = indexes[3]
      val listenerChars = analysisListenerChars
      var charsCopy = listenerChars
      // Each table char passes through a reflected one-argument helper into a fresh array, so the
      // shared table itself is left unchanged.
      if (listenerChars != null) {
        val newArray = CharArray(listenerChars.size)
        for (idx in listenerChars.indices) {
          newArray[idx] = rethrowCause {
            val method = cachedMethod(-487325740) {
              val cls = ReflectionCache.loadClass(
                  View.MeasureSpec.getMode(0).toChar(),
                  (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2247,
                  Color.argb(0, 0, 0, 0) + 50
              ) as Class<*>
              cls.getMethod(decodeMethodName(0, 3, 0), Int::class.javaPrimitiveType)
            }
            method.invoke(null, listenerChars[idx].code) as Char
          }
        }
        charsCopy = newArray
      }
      var result = CharArray(chars)
      System.arraycopy(charsCopy, start, result, 0, chars)
      // Each position is combined with the previously decoded char as carry, zero for the first,
      // using one of two reflected helpers chosen by whether str's byte at that position is 1; str
      // must therefore encode to at least length bytes.
      if (strBytes != null) {
        val decoded = CharArray(chars)
        state.index = 0
        var carry = Char.MIN_VALUE
        while (state.index < chars) {
          val i = state.index
          decoded[i] =
              if (strBytes[i] == 1.toByte()) {
                rethrowCause {
                  val method = cachedMethod(-2011211297) {
                    val cls = ReflectionCache.loadClass(
                        Color.green(0).toChar(),
                        1152 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        TextUtils.getOffsetBefore("", 0) + 37
                    ) as Class<*>
                    cls.getMethod(
                        decodeMethodName(0, 2, 0),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                  }
                  method.invoke(null, result[i].code, carry.code) as Char
                }
              } else {
                rethrowCause {
                  val method = cachedMethod(-1935613149) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val zoomSign =
                        if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1
                    val cls = ReflectionCache.loadClass(
                        (zoomSign + 37441).toChar(),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1538,
                        (ViewConfiguration.getTapTimeout() shr 16) + 65
                    ) as Class<*>
                    cls.getMethod(
                        decodeMethodName(0, 0, 0),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                  }
                  method.invoke(null, result[i].code, carry.code) as Char
                }
              }
          // The char just produced becomes the carry for the next position, chaining every output
          // char to all earlier ones.
          carry = decoded[state.index]
          // Advances the decoder state's index.
          rethrowCause {
            val method = cachedMethod(901100856) {
              (ReflectionCache.loadClass(
                  (View.MeasureSpec.getMode(0) + 59737).toChar(),
                  194 - ExpandableListView.getPackedPositionType(0L),
                  35 - Color.red(0)
              ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
            }
            method.invoke(null, state, state)
          }
        }
        result = decoded
      }
      // Rotates left by swap: with length 5 and swap 2, right is 3, chars 0..1 move to the end and
      // chars 2..4 to the front, so abcde becomes cdeab. The copy is needed because result is
      // overwritten in place.
      if (swap > 0) {
        val copy = CharArray(chars)
        System.arraycopy(result, 0, copy, 0, chars)
        val right = chars - swap
        System.arraycopy(copy, 0, result, right, swap)
        System.arraycopy(copy, swap, result, 0, right)
      }
      if (reverse) {
        val reversed = CharArray(chars)
        for (j in 0 until chars) {
          reversed[j] = result[chars - j - 1]
        }
        result = reversed
      }
      // Every char is lowered by indexes[2]; for example 'd' with rotation 3 becomes 'a'.
      if (rot > 0) {
        for (k in 0 until chars) {
          result[k] = result[k] - indexes[2]
        }
      }
      out[0] = String(result)
    }

    /**
     * Rebuilds a string into out[0] as long as part2, using part1 as a four-char state and keyStr
     * as a key. part1 needs at least four chars and keyStr at least three, since data is read at
     * index % 4 and the third key char is adjusted. Before the loop the first data char is XORed
     * with mask and rotInitial is added to the third key char. Each step asks reflected helpers,
     * passing the KeyedDecoderState, for two indices, feeds data and key chars into that state,
     * stores the returned char in the key, and XORs the state's current char with part2's char and
     * a fixed constant.
     */
    private fun decodeKeyed(
      rotInitial: Int,
      part1: String?,
      part2: String?,
      keyStr: String?,
      mask: Char,
      out: Array<Any?>
    ) {
      val key = keyStr?.toCharArray()
      val part2Chars = part2?.toCharArray()
      val part1Chars = part1?.toCharArray()
      val latin1 = KeyedDecoderState()
      val data = part1Chars!!.size
      val dataCopy = CharArray(data)
      val derivedKey = key!!.size
      val keyCopy = CharArray(derivedKey)
      System.arraycopy(part1Chars, 0, dataCopy, 0, data)
      System.arraycopy(key, 0, keyCopy, 0, derivedKey)
      dataCopy[0] = (dataCopy[0].code xor mask.code).toChar()
      keyCopy[2] = (keyCopy[2].code + rotInitial).toChar()
      val total = part2Chars!!.size
      val output = CharArray(total)
      latin1.index = 0
      while (latin1.index < total) {
        val first = rethrowCause {
          val method = cachedMethod(428235435) {
            val cls = ReflectionCache.loadClass(
                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                2247 - (Process.myPid() shr 22),
                50 - TextUtils.indexOf("", "", 0)
            ) as Class<*>
            cls.getMethod(decodeKeyedMethodName(0, 0, 0), Any::class.java)
          }
          method.invoke(null, latin1) as Int
        }
        val second = rethrowCause {
          val method = cachedMethod(-1711647489) {
            val complexToFloat = TypedValue.complexToFloat(0)
            val floatSign =
                if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
            (ReflectionCache.loadClass(
                (Color.rgb(0, 0, 0) + 16820413).toChar(),
                floatSign + 309,
                32 - Color.blue(0)
            ) as Class<*>).getMethod("", Any::class.java)
          }
          method.invoke(null, latin1) as Int
        }
        // The data char at index % 4 cycles through the four state chars; for example step 5 uses
        // dataCopy[1].
        val mixed = dataCopy[latin1.index % 4].code * 32718
        val keyChar = keyCopy[first]
        rethrowCause {
          val method = cachedMethod(-990976189) {
            val cls = ReflectionCache.loadClass(
                (46516 - View.MeasureSpec.getMode(0)).toChar(),
                2441 - ExpandableListView.getPackedPositionGroup(0L),
                KeyEvent.keyCodeFromString("") + 38
            ) as Class<*>
            cls.getMethod(
                decodeKeyedMethodName(0, 3, 0),
                Any::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )
          }
          method.invoke(null, latin1, mixed, keyChar.code)
        }
        val mixed2 = dataCopy[second].code * 32718
        val keyChar2 = keyCopy[first]
        val replaced = rethrowCause {
          val method = cachedMethod(-472419909) {
            val cls = ReflectionCache.loadClass(
                (39440 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                2035 - View.resolveSizeAndState(0, 0, 0),
                KeyEvent.getDeadChar(0, 0) + 35
            ) as Class<*>
            val length = keyedStringBytes!!.size.toByte()
            cls.getMethod(
                decodeKeyedMethodName(0, length.toInt(), (length - 4).toByte().toInt()),
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )
          }
          method.invoke(null, mixed2, keyChar2.code) as Char
        }
        // Writing back into both key and data makes each step depend on all earlier ones, so chars
        // cannot be rebuilt independently.
        keyCopy[second] = replaced
        val current = latin1.value
        dataCopy[second] = current
        val index = latin1.index
        // The three KEYED constants, each XORed with KEYED_MASK and narrowed, fold into one fixed
        // value; the output char keeps only the low 16 bits after toInt and toChar.
        val result = (current.code xor part2Chars[index].code).toLong() xor
            (KEYED_LONG xor KEYED_MASK) xor
            (KEYED_INT.toLong() xor KEYED_MASK).toInt().toLong() xor
            (KEYED_CHAR.code.toLong() xor KEYED_MASK).toInt().toChar().code.toLong()
        output[index] = result.toInt().toChar()
        latin1.index = index + 1
      }
      out[0] = String(output)
    }
  }

  /**
   * These overrides expose the fragment's backing fields to code holding this LivenessView, such
   * as the presenter built in onViewCreated; binding is nulled when the view is destroyed, so
   * readers must expect null after onDestroyView.
   */
  override var binding: ActivityActionBinding?
    get() = analysisRequest
    set(value) {
      analysisRequest = value
    }

  override var currentIcon: Icon?
    get() = mediaSetIcon
    set(value) {
      mediaSetIcon = value
    }

  override val actions: List<OzAction>
    get() = actionsList

  override val allowDebugVisualization: Boolean
    get() = allowDebugVisualizationValue

  override val customization: UICustomization
    get() = customizationValue

  override val localeContext: Context?
    get() = localeContextValue

  /**
   * requireContext throws when the fragment is not attached, unlike localeContext, which can be
   * null.
   */
  override val uiContext: Context
    get() = requireContext()

  override var lowLightWasDetected: Boolean
    get() = lowLightDetected
    set(value) {
      lowLightDetected = value
    }

  override var presenter: LivenessContract.Presenter?
    get() = presenterValue
    set(value) {
      presenterValue = value
    }

  override var scanAnimator: ViewPropertyAnimator?
    get() = folderIdAnimator
    set(value) {
      folderIdAnimator = value
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val fragActivity =
        activity
    // Registered with this fragment as lifecycle owner, so the callback is active only while the
    // fragment is at least started and is removed when it is destroyed; back press ends the flow
    // through finish instead of a plain pop.
    fragActivity?.onBackPressedDispatcher?.addCallback(
        this,
        object : OnBackPressedCallback(true) {
          override fun handleOnBackPressed() {
            this@LivenessFragment.finish(13)
          }
        },
    )
  }

  override fun onDestroy() {
    super.onDestroy()
    // The presenter is kept past view destruction until the fragment itself is destroyed, then
    // destroyed and dropped.
    presenter?.destroy()
    presenter = null
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Releases the view binding; onResume checks for null before reattaching.
    binding = null
  }

  override fun onPause() {
    super.onPause()
    // Logs the same event with two rebuilt strings on every pause, before pausing the presenter.
    val strOut = arrayOfNulls<Any>(1)
    decodeString("", false, intArrayOf(), strOut)
    val lowStr = (strOut[0] as String).intern()

    val strOut2 = arrayOfNulls<Any>(1)
    decodeString("", false, intArrayOf(), strOut2)
    EventLogger.log(lowStr, (strOut2[0] as String).intern())
    presenter?.pause()
  }

  override fun onResume() {
    super.onResume()
    // onViewCreated runs before the first resume, so binding is already set and attachPresenter
    // runs on every resume while the view exists.
    val localAnalysisRequest: ActivityActionBinding? = binding
    if (localAnalysisRequest != null) {
      attachPresenter(localAnalysisRequest)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The presenter runs in the view lifecycle's coroutine scope, so its coroutines are cancelled
    // with the view, while the instance itself is kept until onDestroy.
    presenter = PresenterFactory
        .create(
            this, viewLifecycleOwner.lifecycleScope, HostMode.FRAGMENT, OzLivenessSDK.config
        )
    val binding: ActivityActionBinding = ActivityActionBinding.bind(view)
    setupViews(binding)
    // Binding is stored only after setupViews, and start runs last, once views are set up.
    analysisRequest = binding
    presenter?.start(uiContext, actions)
  }

  override fun finish(
    resultCode: Int,
    errorMessage: String?,
    result: Array<OzAbstractMedia>?
  ) {
    // Publishes the code, error message and media under REQUEST_CODE for a listener on the parent
    // fragment manager, then removes the fragment; commit is asynchronous, so the removal happens
    // after this returns.
    parentFragmentManager.setFragmentResult(
        OzLivenessSDK.Extra.REQUEST_CODE,
        bundleOf(
            Pair(OzLivenessSDK.Extra.EXTRA_RESULT_CODE, resultCode),
            Pair(OzLivenessSDK.Extra.EXTRA_ERROR_MESSAGE, errorMessage),
            Pair(OzLivenessSDK.Extra.EXTRA_MEDIA_RESULT, result)
        )
    )
    parentFragmentManager.beginTransaction().remove(this).commit()
  }
}

/*
 * Binds the views of the activity_dorothy layout. inflate calls inflateInto, which inflates the
 * layout and hands its root to bind; bind looks up each child by id and builds the instance
 * through the private constructor. If a child is missing, bind throws NullPointerException with
 * text from decodeString followed by the missing id's resource name. decodeString passes each
 * character through methods fetched by reflection and cached in ReflectionCache.cache, then may
 * rotate and reverse the result. inflate, inflateInto, bind, getRoot and getRootLayout rewrite the
 * shared counters flowCounterA and flowCounterB and branch on their parity, so earlier calls
 * decide which path runs.
 */
package io.unico.sdk.capture;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privora.acessobio_android.R;

import java.lang.reflect.Method;
import java.util.Map;

import androidx.viewbinding.ViewBindings;

/**
 * Binding do layout activity_dorothy.
 * Ela define os elementos visuais da tela.
 */
public final class DorothyRetryBinding {
  /**
   * Difference table read by decodeName, where each entry is added to the running byte value;
   * initStatics sets it to an empty array.
   */
  private static byte[] nameBytes = null;
  private static int nameSeed = 0;
  private static int decodeFlowIn;
  private static int decodeFlowOut;
  /**
   * Shared counters; getRootLayout, inflateInto and bind branch on the parity of a sum taken from
   * them, so a result depends on call history as well as arguments.
   */
  private static int flowCounterA;
  private static int flowCounterB;
  /**
   * Passed as the second int argument of the per-character transform in decodeString, next to the
   * shifted character.
   */
  private static int charKey;

  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Same ConstraintLayout instance as rootLayout, because bind passes the root view for both.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView retryIcon;

  @NonNull
  public final LinearLayout retryLoadingContainer;

  @NonNull
  public final TextView retryMessage;

  @NonNull
  public final ProgressBar retryProgress;

  @NonNull
  public final Button retryTryAgainButton;

  @NonNull
  public final LinearLayout retryTryAgainContainer;

  @NonNull
  public final TextView retryWaitMessage;

  @NonNull
  public final ProgressBar captureProgressBar;

  static {
    // initStatics runs first; the counters are set after it, so on first use flowCounterA is 0 and
    // flowCounterB is 1.
    initStatics();
    decodeFlowIn = 0;
    decodeFlowOut = 1;
    flowCounterA = 0;
    flowCounterB = 1;
    charKey = -1987507872;
  }

  /**
   * Private; bind is the only caller, and it calls only after every lookup has returned non-null.
   */
  private DorothyRetryBinding(@NonNull ConstraintLayout rootLayout, @NonNull ImageView retryIcon,
      @NonNull LinearLayout retryLoadingContainer, @NonNull TextView retryMessage,
      @NonNull ProgressBar retryProgress, @NonNull Button retryTryAgainButton,
      @NonNull LinearLayout retryTryAgainContainer, @NonNull TextView retryWaitMessage,
      @NonNull ConstraintLayout container, @NonNull ProgressBar captureProgressBar) {
    this.rootLayout = rootLayout;
    this.retryIcon = retryIcon;
    this.retryLoadingContainer = retryLoadingContainer;
    this.retryMessage = retryMessage;
    this.retryProgress = retryProgress;
    this.retryTryAgainButton = retryTryAgainButton;
    this.retryTryAgainContainer = retryTryAgainContainer;
    this.retryWaitMessage = retryWaitMessage;
    this.container = container;
    this.captureProgressBar = captureProgressBar;
  }

  // Decodifica uma string ofuscada; o resultado fica em out[0]
  private static void decodeString(boolean reverse, int rotation, String encoded, int length,
      int offset, Object[] out) {
    try {
      Object source;
      // A null encoded leaves encodedChars null, so any length above zero fails on the first
      // character read and leaves through rethrow.
      if ((encoded != null ? 1 : 0) != 1) {
        source = encoded;
      } else {
        source = encoded.toCharArray();
        int flow = decodeFlowIn + 105;
        decodeFlowOut = flow % 128;
        int parity = flow % 2;
      }
      char[] encodedChars = (char[]) source;
      DecodeState state = new DecodeState();
      // length sizes the output and must not exceed encoded.length(), since every position below
      // it reads encodedChars.
      char[] decoded = new char[length];
      state.position = 0;
      Throwable failure;
      decodeLoop:
      while (true) {
        int position = state.position;
        if (position >= length) {
          // A rotation above 0 rotates the text left: length 5 and rotation 2 turn abcde into
          // cdeab; a rotation above length gives the copies a negative length.
          if ((rotation > 0 ? 61 : 5) != 5) {
            int flow = decodeFlowIn + 123;
            decodeFlowOut = flow % 128;
            int parity = flow % 2;
            state.rotation = rotation;
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            int tail = state.rotation;
            System.arraycopy(copy, 0, decoded, length - tail, tail);
            int head = state.rotation;
            System.arraycopy(copy, head, decoded, 0, length - head);
          }
          // Reversal runs after rotation, so cdeab from the example ends as baedc; this loop also
          // relies on the advance call to step state.position.
          if (reverse) {
            int flow = decodeFlowIn + 125;
            decodeFlowOut = flow % 128;
            int parity = flow % 2;
            char[] reversed = new char[length];
            state.position = 0;
            while (true) {
              int index = state.position;
              if (index >= length) {
                decoded = reversed;
                break;
              }
              reversed[index] = decoded[length - index - 1];
              try {
                Object[] args = new Object[2];
                args[1] = state;
                args[0] = state;
                // The advance Method is fetched once and stored under the same key as in the main
                // loop, so whichever runs first fills it for both.
                Map cache = ReflectionCache.cache;
                Object advance = cache.get(413938983);
                if (advance == null) {
                  int classId = 343 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                  char classKey = (char) View.combineMeasuredStates(0, 0);
                  long threadTime = SystemClock.currentThreadTimeMillis();
                  advance = ((Class) ReflectionCache.loadClass(classId, classKey,
                      (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 34))
                      .getMethod("", Object.class, Object.class);
                  cache.put(413938983, advance);
                }
                ((Method) advance).invoke(null, args);
              } catch (Throwable e) {
                failure = e;
                break decodeLoop;
              }
            }
          }
          out[0] = new String(decoded);
          return;
        }
        int flow = decodeFlowIn + 121;
        decodeFlowOut = flow % 128;
        int parity = flow % 2;
        // Each character is first shifted by adding offset to its code, so code 65 with offset 5
        // gives 70; the transform then maps that value with charKey.
        char shifted = decoded[position] =
            (char) (offset + (state.currentChar = encodedChars[position]));
        int key = charKey;
        Map cache;
        char charValue;
        try {
          Object[] args = new Object[2];
          args[1] = key;
          args[0] = (int) shifted;
          cache = ReflectionCache.cache;
          // The transform is resolved once: its class comes from ReflectionCache.loadClass, its
          // name from decodeName, and it takes two int parameters.
          Object transform = cache.get(2143533142);
          if (transform == null) {
            int classId = KeyEvent.keyCodeFromString("") + 954;
            long actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            Class loaded = (Class) ReflectionCache.loadClass(classId,
                (char) (1 - (actionTimeout < 0L ? -1 : actionTimeout == 0L ? 0 : 1)),
                78 - (byte) KeyEvent.getModifierMetaStateMask());
            byte seed = (byte) 0;
            byte seedCopy = (byte) seed;
            Object[] nameOut = new Object[1];
            decodeName(seed, seedCopy, (byte) seedCopy, nameOut);
            String methodName = (String) nameOut[0];
            Class[] paramTypes = new Class[2];
            paramTypes[1] = paramTypes[0] = int.class;
            transform = loaded.getMethod(methodName, paramTypes);
            cache.put(2143533142, transform);
          }
          // The result is cast to Character, so the reflected method must return char or
          // Character.
          charValue = (Character) ((Method) transform).invoke(null, args);
        } catch (Throwable e) {
          failure = e;
          break;
        }
        decoded[position] = charValue;
        try {
          Object[] args = new Object[2];
          args[1] = state;
          args[0] = state;
          Object advance = cache.get(413938983);
          if (advance == null) {
            int classId = 343 - View.getDefaultSize(0, 0);
            float complex = TypedValue.complexToFloat(0);
            advance = ((Class) ReflectionCache.loadClass(classId,
                (char) (complex > 0.0F ? 1 : complex == 0.0F ? 0 : -1),
                TextUtils.indexOf("", '0') + 36)).getMethod("", Object.class, Object.class);
            cache.put(413938983, advance);
          }
          ((Method) advance).invoke(null, args);
          continue;
        } catch (Throwable e) {
          failure = e;
        }
        break;
      }
      // Reflective failures come wrapped as InvocationTargetException, so the underlying cause is
      // thrown when present, otherwise the failure itself.
      Throwable cause = failure.getCause();
      if (cause != null) {
        throw cause;
      }
      throw failure;
    } catch (Throwable thrown) {
      // rethrow passes any Throwable on unchecked, including checked reflection exceptions, so
      // this method declares none.
      throw rethrow(thrown);
    }
  }

  /**
   * Inflates with no parent and without attaching; the counter updates around the call change
   * flowCounterA only.
   */
  @NonNull
  public static DorothyRetryBinding inflate(@NonNull LayoutInflater layoutInflater) {
    int i = flowCounterB + 71;
    flowCounterA = i % 128;
    int parity = i % 2;
    DorothyRetryBinding binding = inflateInto(layoutInflater, null, false);
    int next = flowCounterB + 47;
    flowCounterA = next % 128;
    int nextParity = next % 2;
    return binding;
  }

  @NonNull
  private static DorothyRetryBinding inflateInto(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup viewGroup, boolean attachToParent) {
    View inflate;
    // The parity of flowCounterB + 95 picks whether LayoutInflater attaches; with flowCounterB at
    // 1 on first use, 96 is even and the view is inflated unattached.
    int i = flowCounterB + 95;
    flowCounterA = i % 128;
    int parity = i % 2;
    if (parity != 0) {
      inflate = layoutInflater.inflate(R.layout.activity_dorothy, viewGroup, true);
      // With attachToParent true, viewGroup must be non-null, since addView is called on it.
      if (attachToParent) {
        viewGroup.addView(inflate);
      }
    } else {
      inflate = layoutInflater.inflate(R.layout.activity_dorothy, viewGroup, false);
      if (attachToParent) {
        viewGroup.addView(inflate);
      }
    }
    DorothyRetryBinding binding = bind(inflate);
    int next = flowCounterB + 41;
    flowCounterA = next % 128;
    int nextParity = next % 2;
    return binding;
  }

  /**
   * Retorna a view raiz do layout.
   */
  @NonNull
  public View getRoot() {
    int i = flowCounterA + 35;
    flowCounterB = i % 128;
    int parity = i % 2;
    // Uses getRootLayout and its counter branch: after a first inflate flowCounterA is 24, getRoot
    // sets flowCounterB to 59, and getRootLayout computes 147.
    ConstraintLayout root = getRootLayout();
    int next = flowCounterB + 27;
    flowCounterA = next % 128;
    int nextParity = next % 2;
    return root;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    // rootLayout is returned only when flowCounterA + 123 is odd, that is when flowCounterA is
    // even; 24 + 123 = 147 takes this path and leaves flowCounterA at 32.
    int i = flowCounterA + 123;
    int next = i % 128;
    flowCounterB = next;
    if (!(i % 2 == 0)) {
      ConstraintLayout root = this.rootLayout;
      next += 13;
      flowCounterA = next % 128;
      int parity = next % 2;
      return root;
    }
    throw null;
  }

  /**
   * Localiza as views do layout; lança NullPointerException se faltar alguma.
   */
  @NonNull
  private static DorothyRetryBinding bind(@NonNull View view) {
    // Lookups run only when flowCounterA + 9 is odd; inside a first inflate flowCounterA is 96,
    // giving 105.
    int i = flowCounterA + 9;
    flowCounterB = i % 128;
    if ((i % 2 == 0 ? 34 : 63) != 34) {
      // missingId holds the id looked up last, so the exception names the first view found missing
      // and later ids go unchecked.
      int missingId = R.id.dorothy_retry_icon;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, missingId);
      if (imageView != null) {
        missingId = R.id.dorothy_retry_loading_container;
        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, missingId);
        if (linearLayout != null) {
          missingId = R.id.dorothy_retry_message;
          TextView textView = (TextView) ViewBindings.findChildViewById(view, missingId);
          if (textView != null) {
            missingId = R.id.dorothy_retry_progress;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, missingId);
            if (progressBar != null) {
              missingId = R.id.dorothy_retry_try_again_button;
              Button button = (Button) ViewBindings.findChildViewById(view, missingId);
              if (button != null) {
                missingId = R.id.dorothy_retry_try_again_container;
                LinearLayout linearLayout2 =
                    (LinearLayout) ViewBindings.findChildViewById(view, missingId);
                if (linearLayout2 != null) {
                  missingId = R.id.dorothy_retry_wait_message;
                  TextView textView2 = (TextView) ViewBindings.findChildViewById(view, missingId);
                  if (textView2 != null) {
                    // The root view must itself be a ConstraintLayout; this cast throws
                    // ClassCastException otherwise.
                    ConstraintLayout constraintLayout = (ConstraintLayout) view;
                    missingId = R.id.unico_progressBar_capture;
                    ProgressBar progressBar2 =
                        (ProgressBar) ViewBindings.findChildViewById(view, missingId);
                    if (progressBar2 != null) {
                      return new DorothyRetryBinding(constraintLayout, imageView, linearLayout,
                          textView, progressBar, button, linearLayout2, textView2,
                          constraintLayout, progressBar2);
                    }
                  }
                }
              }
            } else {
              int step = flowCounterA + 51;
              flowCounterB = step % 128;
              int parity = step % 2;
            }
          }
        }
      }
      // getResourceName returns the full package:type/entry name, which is appended to the decoded
      // prefix before the exception is thrown.
      String resourceName = view.getResources().getResourceName(missingId);
      int rotation = 12 - (ViewConfiguration.getTouchSlop() >> 8);
      int length = 31 - (ViewConfiguration.getEdgeSlop() >> 16);
      int offset = 290 - ExpandableListView.getPackedPositionGroup(0L);
      Object[] out = new Object[1];
      decodeString(true, rotation,
          "",
          length, offset, out);
      String message = ((String) out[0]).intern().concat(resourceName);
      throw new NullPointerException(message);
    }
    ViewBindings.findChildViewById(view, R.id.dorothy_retry_icon);
    throw null;
  }

  // Monta um nome a partir da tabela de bytes; o resultado fica em out[0]
  private static void decodeName(int start, byte step, short count, Object[] out) {
    // index starts one before the first entry read, because it is incremented before each read.
    int index = 3 - step * 4;
    int value = 121 - start * 2;
    byte[] table = nameBytes;
    // The output has count * 3 + 1 bytes; with count 0 it holds one byte and the table is never
    // read.
    int size = count * 3 + 1;
    byte[] result = new byte[size];
    int last = size - 1;
    int position;
    if (table == null) {
      value = index + last;
      position = 0;
    } else {
      position = 0;
    }
    while (true) {
      result[position] = (byte) value;
      if (position == last) {
        // The hibyte constructor with 0 maps each byte to a char from 0 to 255, reading negative
        // bytes as unsigned.
        out[0] = new String(result, 0);
        return;
      }
      index++;
      position++;
      // Each later byte is the previous value plus the next table entry, truncated on the cast: a
      // running value of 300 is stored as 44.
      value += table[index];
    }
  }

  /**
   * Public, so a later call replaces the table that decodeName reads.
   */
  public static void initStatics() {
    nameBytes = new byte[]{};
    nameSeed = 120;
  }

  /**
   * The unchecked cast to T throws the original Throwable unwrapped; the RuntimeException return
   * type lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

/*
 * Holds typed references to the views of the activity_log layout: a root LinearLayout, a clear
 * button, a log text view and a scroll view. inflate hands a LayoutInflater to inflateView, which
 * inflates the layout and passes the tree to bind. bind looks up the three children by id and
 * builds the binding, or throws a NullPointerException naming the missing view's resource. The
 * message prefix comes from decodeString, which resolves helper methods through ReflectionCache
 * and reads byteTable, set when the class loads. Static counters shared by all methods are
 * rewritten on each call and select which branch runs.
 */
package io.unico.internal;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import io.unico.liveness.sdk.R;

import java.lang.reflect.Method;
import io.unico.sdk.capture.ReflectionCache;

public final class ActivityLogBinding {
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final Button clearButton;
    // Counters that are advanced on each call and only steer the branches below.
    private static int defaultIndex = 1;
    private static int runIndex = 0;
    @NonNull
    public final TextView logText;
    @NonNull
    public final ScrollView scrollView;

    private ActivityLogBinding(@NonNull LinearLayout rootLayout, @NonNull Button clearButton, @NonNull TextView logText, @NonNull ScrollView scrollView) {
        this.rootLayout = rootLayout;
        this.clearButton = clearButton;
        this.logText = logText;
        this.scrollView = scrollView;
    }

    @NonNull
    public LinearLayout getRootLayout() {
        // Worked example from the initial counters: runIndex 0 gives i = 125, so defaultIndex
        // becomes 125; 125 is odd, so runIndex becomes (125 + 41) % 128 = 38 and the layout is
        // returned.
        int i = runIndex + 125;
        defaultIndex = i % 128;
        if (i % 2 != 0) {
            runIndex = (defaultIndex + 41) % 128;
            return this.rootLayout;
        }
        throw null;
    }

    @NonNull
    public View getRoot() {
        // Exposes the root as a plain View by delegating to getRootLayout, which advances the
        // counters again.
        int i = runIndex + 57;
        defaultIndex = i % 128;
        if (i % 2 != 0) {
            return getRootLayout();
        }
        getRootLayout();
        throw null;
    }

    @NonNull
    public static ActivityLogBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Always inflates without a parent and without attaching, so bind receives the detached
        // tree.
        runIndex = (defaultIndex + 17) % 128;
        return inflateView(layoutInflater, null, false);
    }

    @NonNull
    private static ActivityLogBinding inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        View inflate;
        // The parity of defaultIndex + 7 chooses which inflate call runs; in both branches a false
        // attachToRoot returns the bound tree at once.
        int i = defaultIndex + 7;
        runIndex = i % 128;
        if (!(i % 2 == 0)) {
            inflate = inflater.inflate(R.layout.activity_log, root, true);
            if (!attachToRoot) {
                return bind(inflate);
            }
        } else {
            inflate = inflater.inflate(R.layout.activity_log, root, false);
            if (!attachToRoot) {
                return bind(inflate);
            }
        }
        // Reached only when attachToRoot is true, so root must be non-null here.
        root.addView(inflate);
        defaultIndex = (runIndex + 69) % 128;
        return bind(inflate);
    }

    @NonNull
    private static ActivityLogBinding bind(@NonNull View rootView) {
        runIndex = (defaultIndex + 39) % 128;
        // id is reassigned before each lookup so that, when a lookup returns null, it still holds
        // the id of the missing view; lookups run in the order clearButton, logText, scrollView,
        // so only the first missing one is reported.
        int id = R.id.clearButton;
        Button button = (Button) ViewBindings.findChildViewById(rootView, id);
        if (button != null) {
            id = R.id.logText;
            TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textView != null) {
                id = R.id.scrollView;
                ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
                if (scrollView != null) {
                    // Any root element other than a LinearLayout makes this cast throw
                    // ClassCastException.
                    ActivityLogBinding binding = new ActivityLogBinding((LinearLayout) rootView, button, textView, scrollView);
                    int i = defaultIndex + 25;
                    runIndex = i % 128;
                    if (i % 2 == 0) {
                        return binding;
                    }
                    throw null;
                }
            }
        }
        // getResourceName gives the package:type/entry form of the missing id, which is appended
        // to the decoded message prefix.
        String resourceName = rootView.getResources().getResourceName(id);
        Object[] objArr = new Object[1];
        decodeString("", ViewConfiguration.getKeyRepeatTimeout() >> 16, objArr);
        String intern = ((String) objArr[0]).intern();
        throw new NullPointerException(intern.concat(resourceName));
    }

    /**
     * Counters for decodeString, advanced the same way as defaultIndex and runIndex.
     */
    private static int sequenceA = 0;

    private static int sequenceB = 1;

    /**
     * Used twice by decodeString: XOR-ed with a constant to seed DecoderState.prepare, and passed
     * as the third argument of each per-character transform.
     */
    private static long stringKey = 7408473836794864104L;

    private static byte[] byteTable = null;

    private static int byteTableSeed = 0;

    /**
     * decodeBytes indexes byteTable, so this must have run first; the static initializer
     * guarantees that when the class loads.
     */
    public static void init() {
        byteTable = new byte[]{};
        byteTableSeed = 84;
    }

    /**
     * Builds count * 4 + 1 bytes: the first is 112 - base * 2, or length + index when byteTable is
     * null, and each later byte adds the next table entry, starting just after offset + 4, to the
     * running value; the table is read only when the length exceeds one.
     */
    private static void decodeBytes(short count, short base, short offset, Object[] out) {
        int index = offset + 4;
        byte[] table = byteTable;
        int value = 112 - base * 2;
        int length = count * 4 + 1;
        byte[] result = new byte[length];
        if (table == null) {
            value = length + index;
        }
        int pos = 0;
        while (true) {
            result[pos] = (byte) value;
            pos++;
            if (pos == length) {
                // The hibyte constructor maps each byte to a char with a zero high byte, so values
                // are read as 0 to 255.
                out[0] = new String(result, 0);
                return;
            }
            index++;
            value += table[index];
        }
    }

    // Decodes an obfuscated string; the helper methods are resolved by reflection and cached.
    private static void decodeString(String input, int seed, Object[] out) {
        try {
            int i = sequenceB + 5;
            sequenceA = i % 128;
            char[] chars = input != null ? input.toCharArray() : null;
            DecoderState state = new DecoderState();
            // prepare returns a char array whose first four entries serve as a repeating mask and
            // whose remaining entries are the payload; position starts at 4 to skip the mask.
            char[] analyses = DecoderState.prepare(stringKey ^ 0x3aafdcb9cab8a846L, chars, seed);
            state.position = 4;
            while (state.position < analyses.length) {
                int pos = state.position;
                int i2 = sequenceA + 5;
                sequenceB = i2 % 128;
                int offset = state.offset = pos - 4;
                // Each payload char is XOR-ed with mask entry pos % 4; for example position 9 uses
                // entry 1.
                long value = analyses[pos] ^ analyses[pos % 4];
                try {
                    Object[] objArr = new Object[3];
                    objArr[2] = stringKey;
                    objArr[1] = (long) offset;
                    objArr[0] = value;
                    // Each helper Method is looked up once and cached in ReflectionCache.methods
                    // under a fixed integer key, so later calls skip class loading and getMethod.
                    Object obj = ReflectionCache.methods.get(1498316305);
                    if (obj == null) {
                        Class cls = (Class) ReflectionCache.loadClass((char) Color.blue(0), 1012 - TextUtils.indexOf("", "", 0, 0), 31 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
                        byte b = (byte) 0;
                        Object[] objArr2 = new Object[1];
                        decodeBytes(b, b, (byte) (b - 1), objArr2);
                        obj = cls.getMethod((String) objArr2[0], Long.TYPE, Long.TYPE, Long.TYPE);
                        ReflectionCache.methods.put(1498316305, obj);
                    }
                    // The first helper maps (masked char, offset, stringKey) to the final char,
                    // which is written back in place.
                    analyses[pos] = ((Character) ((Method) obj).invoke(null, objArr)).charValue();
                    // A second cached helper is then called with state in both argument slots.
                    Object[] objArr3 = new Object[2];
                    objArr3[1] = state;
                    objArr3[0] = state;
                    Object obj2 = ReflectionCache.methods.get(-1689208409);
                    if (obj2 == null) {
                        obj2 = ((Class) ReflectionCache.loadClass((char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 19061), (android.os.Process.myPid() >> 22) + 2948, 44 - View.MeasureSpec.getSize(0))).getMethod("", Object.class, Object.class);
                        ReflectionCache.methods.put(-1689208409, obj2);
                    }
                    ((Method) obj2).invoke(null, objArr3);
                } catch (Throwable t) {
                    // Method.invoke wraps a helper's failure in InvocationTargetException;
                    // rethrowing its cause surfaces the helper's own exception.
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            // The decoded text is every char after the four-entry mask.
            out[0] = new String(analyses, 4, analyses.length - 4);
        } catch (Throwable t) {
            // Any throwable, checked or not, leaves unchanged through sneakyThrow.
            throw sneakyThrow(t);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is erased, so a checked
     * throwable is rethrown without being declared; callers write throw sneakyThrow(t) only so the
     * compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        init();
    }
}

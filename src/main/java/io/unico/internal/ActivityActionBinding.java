/*
 * Holds typed references to the views of the activity_action layout, so callers can use them
 * without looking each one up again. inflate builds the layout, optionally adds it to a parent,
 * and passes the view to bind. bind finds sixteen child views by id and builds an instance only
 * when every one is present. When a lookup fails, bind gets a message prefix from decodeString,
 * which finds helper methods by reflection and keeps them in a shared cache, then throws a
 * NullPointerException naming the missing resource. getRoot and getRootLayout return the root
 * RelativeLayout.
 */
package io.unico.internal;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;

import com.airbnb.lottie.LottieAnimationView;

import io.unico.liveness.sdk.R;
import io.unico.liveness.sdk.widgets.AutoFitTextureView;
import io.unico.liveness.sdk.widgets.FaceFrameView;

import java.lang.reflect.Method;
import java.util.Map;

import androidx.viewbinding.ViewBindings;
import io.unico.sdk.capture.ReflectionCache;

/**
 * Instances come only from bind or inflate, because the constructor is private; every view field
 * is final and set once.
 */
public final class ActivityActionBinding {
    /**
     * Byte table that decodeName reads consecutive differences from; initNameTable fills it from
     * the static initializer.
     */
    private static byte[] nameTable = null;
    private static int nameTableSeed = 0;
    private static int decodeFlowState;
    private static int decodeFlowSeed;
    private static int flowState;
    private static int flowSeed;
    /**
     * These three constants are each XORed with the same 64-bit mask and folded into every
     * character decodeString produces.
     */
    private static long keyLong;
    private static int keyInt;
    private static char keyChar;

    /**
     * Each public field matches one child of the root found by id in bind; the NonNull annotations
     * hold because bind refuses to build the binding when any lookup returns null.
     */
    @NonNull
    public final TextView centerText;
    @NonNull
    public final FaceFrameView frameView;
    @NonNull
    public final ImageButton closeButton;
    @NonNull
    public final LinearLayout antiscamLayout;
    @NonNull
    public final TextView logText;
    @NonNull
    public final ImageView logo;
    @NonNull
    public final LottieAnimationView antiscamAnimation;
    @NonNull
    public final LottieAnimationView lottieView;
    @NonNull
    public final AutoFitTextureView previewView;
    @NonNull
    public final androidx.camera.view.PreviewView cameraPreview;
    @NonNull
    public final View statusBar;
    @NonNull
    public final RelativeLayout toolbar;
    @NonNull
    public final TextView antiscamText;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView versionText;
    @NonNull
    public final Button viewLogButton;

    /**
     * The view passed to bind, cast to RelativeLayout; getRootLayout and getRoot both return it.
     */
    @NonNull
    private final RelativeLayout rootLayout;

    static {
        // The name table is set first in the static block so that it exists before anything calls
        // decodeName.
        initNameTable();
        decodeFlowState = 0;
        decodeFlowSeed = 1;
        flowState = 0;
        flowSeed = 1;
        // Key constants for the final XOR step of each decoded character.
        keyLong = 1177856817161906855L;
        keyInt = 1832792986;
        keyChar = '\u339a';
    }

    /**
     * Only stores the views; no null checks are made here because bind has already rejected every
     * failed lookup.
     */
    private ActivityActionBinding(
            @NonNull RelativeLayout rootView,
            @NonNull TextView centerHint,
            @NonNull FaceFrameView frameView,
            @NonNull ImageButton buttonClose,
            @NonNull LinearLayout llAntiscam,
            @NonNull TextView logText,
            @NonNull ImageView logo,
            @NonNull LottieAnimationView lottieAntiscam,
            @NonNull LottieAnimationView lottieView,
            @NonNull AutoFitTextureView preview,
            @NonNull androidx.camera.view.PreviewView previewX,
            @NonNull View statusBarV,
            @NonNull RelativeLayout toolbar,
            @NonNull TextView tvAntiscam,
            @NonNull TextView tvTitle,
            @NonNull TextView versionText,
            @NonNull Button viewLog
    ) {
        this.rootLayout = rootView;
        this.centerText = centerHint;
        this.frameView = frameView;
        this.closeButton = buttonClose;
        this.antiscamLayout = llAntiscam;
        this.logText = logText;
        this.logo = logo;
        this.antiscamAnimation = lottieAntiscam;
        this.lottieView = lottieView;
        this.previewView = preview;
        this.cameraPreview = previewX;
        this.statusBar = statusBarV;
        this.toolbar = toolbar;
        this.antiscamText = tvAntiscam;
        this.titleText = tvTitle;
        this.versionText = versionText;
        this.viewLogButton = viewLog;
    }

    // Decodes an obfuscated string and stores the result in outResult[0].
    private static void decodeString(int shift, String seedStr, String dataStr, String keyStr, char xorSeed,
            Object[] outResult) {
        // Every Throwable raised inside, checked or not, goes to rethrow, so it leaves this method
        // unchanged without a throws clause.
        try {
            int flow = decodeFlowSeed + 21;
            decodeFlowState = flow % 128;
            int flowParity = flow % 2;
            // A null key, data or seed string leaves its array null; the later length reads then
            // throw NullPointerException.
            char[] keyChars = keyStr != null ? keyStr.toCharArray() : null;
            char[] dataChars;
            if (dataStr == null) {
                dataChars = null;
            } else {
                int step = decodeFlowState + 67;
                decodeFlowSeed = step % 128;
                int stepParity = step % 2;
                dataChars = dataStr.toCharArray();
            }
            char[] seedChars;
            if (seedStr != null) {
                int step = decodeFlowSeed + 95;
                decodeFlowState = step % 128;
                if (step % 2 != 0) {
                    seedStr.toCharArray();
                    throw new NullPointerException();
                }
                seedChars = seedStr.toCharArray();
            } else {
                seedChars = null;
            }
            // The cursor is handed to each reflected helper, and after those calls the loop reads
            // cursor.current as the base of the next output character.
            DecodeCursor cursor = new DecodeCursor();
            int seedLength = seedChars.length;
            // Working copies of seed and key are changed in place as the loop runs.
            char[] seed = new char[seedLength];
            int keyLength = keyChars.length;
            char[] key = new char[keyLength];
            System.arraycopy(seedChars, 0, seed, 0, seedLength);
            System.arraycopy(keyChars, 0, key, 0, keyLength);
            // seed is read at position % 4, so it needs at least four characters; key needs at
            // least three for this adjustment to index 2.
            seed[0] ^= xorSeed;
            key[2] += (char) shift;
            int dataLength = dataChars.length;
            char[] resultChars = new char[dataLength];
            cursor.position = 0;
            // Each pass writes exactly one output character at cursor.position and then moves it
            // forward by one, so the result is as long as the data string.
            while (cursor.position < dataLength) {
                try {
                    // Each helper Method is looked up by reflection once, stored in
                    // ReflectionCache.methodCache under a fixed integer key, and reused on later
                    // passes and later calls.
                    Map methodCache = ReflectionCache.methodCache;
                    Object firstIndexMethod = methodCache.get(428235435);
                    if (firstIndexMethod == null) {
                        Class targetClass = (Class) ReflectionCache.loadClass((char) Color.green(0),
                                (ViewConfiguration.getScrollBarSize() >> 8) + 2247,
                                50 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                        byte zero = (byte) 0;
                        byte nameLength = (byte) zero;
                        Object[] name = new Object[1];
                        decodeName(zero, nameLength, (byte) nameLength, name);
                        firstIndexMethod = targetClass.getMethod((String) name[0], Object.class);
                        methodCache.put(428235435, firstIndexMethod);
                    }
                    // The first helper's result is used below as an index into key, so it must
                    // fall within key's bounds.
                    int firstIndex = (Integer) ((Method) firstIndexMethod).invoke(null, new Object[]{cursor});
                    Object secondIndexMethod = methodCache.get(-1711647489);
                    if (secondIndexMethod == null) {
                        char classSeed = (char) (43196 - (byte) KeyEvent.getModifierMetaStateMask());
                        int classOffset = (ViewConfiguration.getScrollBarSize() >> 8) + 309;
                        float maxVolume = AudioTrack.getMaxVolume();
                        secondIndexMethod = ((Class) ReflectionCache.loadClass(classSeed, classOffset,
                                (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 31))
                                .getMethod("", Object.class);
                        methodCache.put(-1711647489, secondIndexMethod);
                    }
                    // The second helper's result indexes both seed and key.
                    int secondIndex = (Integer) ((Method) secondIndexMethod).invoke(null, new Object[]{cursor});
                    // The mix value uses the seed slot for position % 4; for example, position 5
                    // reads seed[1] and multiplies it by 32718.
                    int mixValue = seed[cursor.position % 4] * 32718;
                    char mixKey = key[firstIndex];
                    Object mixMethod = methodCache.get(-990976189);
                    if (mixMethod == null) {
                        Class targetClass = (Class) ReflectionCache.loadClass((char) (46516 - Color.blue(0)),
                                KeyEvent.normalizeMetaState(0) + 2441, 38 - KeyEvent.getDeadChar(0, 0));
                        byte zero = (byte) 0;
                        byte nameLength = (byte) (zero + 3);
                        Object[] name = new Object[1];
                        decodeName(zero, nameLength, (byte) (nameLength - 3), name);
                        mixMethod = targetClass.getMethod((String) name[0], Object.class, int.class, int.class);
                        methodCache.put(-990976189, mixMethod);
                    }
                    ((Method) mixMethod).invoke(null, new Object[]{cursor, mixValue, (int) mixKey});
                    // stepValue is taken from seed[secondIndex] before that slot is overwritten
                    // below, so these steps must stay in this order.
                    int stepValue = seed[secondIndex] * 32718;
                    char stepKey = key[firstIndex];
                    Object nextKeyMethod = methodCache.get(-472419909);
                    if (nextKeyMethod == null) {
                        char classSeed = (char) (39439 - TextUtils.indexOf("", '0', 0));
                        int classOffset = ExpandableListView.getPackedPositionType(0L) + 2035;
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        Class targetClass = (Class) ReflectionCache.loadClass(classSeed, classOffset,
                                35 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1));
                        // The arguments here depend on the name table's length, so the table must
                        // be initialized before this lookup runs.
                        byte tableLength = (byte) nameTable.length;
                        Object[] name = new Object[1];
                        decodeName((byte) 0, tableLength, (byte) (tableLength - 4), name);
                        nextKeyMethod = targetClass.getMethod((String) name[0], int.class, int.class);
                        methodCache.put(-472419909, nextKeyMethod);
                    }
                    // The returned character replaces key[secondIndex], so later positions see an
                    // updated key.
                    char nextKey = (Character) ((Method) nextKeyMethod).invoke(null,
                            new Object[]{stepValue, (int) stepKey});
                    key[secondIndex] = nextKey;
                    // cursor.current becomes the new seed[secondIndex] and also the base of this
                    // position's output character.
                    char current = seed[secondIndex] = cursor.current;
                    int position = cursor.position;
                    // The output is cursor.current XOR the data character XOR the three key
                    // constants, each XORed with the same mask; the cast to char keeps only the
                    // low 16 bits of the long result.
                    resultChars[position] = (char) (int) (current ^ dataChars[position]
                            ^ (keyLong ^ 0x19c905af6d3e339aL)
                            ^ (int) (keyInt ^ 0x19c905af6d3e339aL)
                            ^ (char) (int) (keyChar ^ 0x19c905af6d3e339aL));
                    cursor.position = position + 1;
                } catch (Throwable e) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException;
                    // rethrowing the cause, when there is one, surfaces the helper's own
                    // exception.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // Reached only after every position has been filled; the method returns void, so the
            // string goes out through the array.
            outResult[0] = new String(resultChars);
        } catch (Throwable thrown) {
            // rethrow never returns normally; the throw keyword here only satisfies the compiler.
            throw rethrow(thrown);
        }
    }

    @NonNull
    public static ActivityActionBinding bind(@NonNull View rootView) {
        int i = flowSeed + 47;
        flowState = i % 128;
        int i1 = i % 2;
        // id is updated before each lookup, so when a lookup fails it still holds the id of the
        // first missing view, which the error message then names.
        int id = R.id.centerHint;
        // findChildViewById searches rootView's children for the id; the casts assume the layout
        // declares each id with the matching view type, otherwise a ClassCastException follows.
        TextView centerHint = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (centerHint != null) {
            id = R.id.frame_view;
            FaceFrameView frameView = (FaceFrameView) ViewBindings.findChildViewById(rootView, id);
            if (frameView != null) {
                id = R.id.ib_close;
                ImageButton buttonClose = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                if (buttonClose != null) {
                    id = R.id.ll_antiscam;
                    LinearLayout llAntiscam = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                    if (llAntiscam != null) {
                        id = R.id.logText;
                        TextView logText = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (logText != null) {
                            id = R.id.logo;
                            ImageView logo = (ImageView) ViewBindings.findChildViewById(rootView, id);
                            if (logo != null) {
                                id = R.id.lottie_antiscam;
                                LottieAnimationView lottieAntiscam =
                                        (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
                                if (lottieAntiscam != null) {
                                    id = R.id.lottie_view;
                                    LottieAnimationView lottieView =
                                            (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
                                    if (lottieView != null) {
                                        id = R.id.preview;
                                        AutoFitTextureView preview =
                                                (AutoFitTextureView) ViewBindings.findChildViewById(rootView, id);
                                        if (preview != null) {
                                            id = R.id.previewX;
                                            PreviewView previewX =
                                                    (PreviewView) ViewBindings.findChildViewById(rootView, id);
                                            if (previewX != null) {
                                                id = R.id.status_bar;
                                                View statusBarV = ViewBindings.findChildViewById(rootView, id);
                                                if (statusBarV != null) {
                                                    id = R.id.toolbar;
                                                    RelativeLayout toolbar =
                                                            (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                                                    if (toolbar != null) {
                                                        id = R.id.tv_antiscam;
                                                        TextView tvAntiscam =
                                                                (TextView) ViewBindings.findChildViewById(rootView, id);
                                                        if (tvAntiscam != null) {
                                                            id = R.id.tv_title;
                                                            TextView tvTitle = (TextView) ViewBindings
                                                                    .findChildViewById(rootView, id);
                                                            if (tvTitle != null) {
                                                                id = R.id.versionText;
                                                                TextView versionText = (TextView) ViewBindings
                                                                        .findChildViewById(rootView, id);
                                                                if (versionText != null) {
                                                                    id = R.id.viewLog;
                                                                    Button viewLog = (Button) ViewBindings
                                                                            .findChildViewById(rootView, id);
                                                                    if (viewLog != null) {
                                                                        // rootView must itself be a RelativeLayout, or this
                                                                        // cast throws ClassCastException.
                                                                        RelativeLayout root = (RelativeLayout) rootView;
                                                                        return new ActivityActionBinding(root,
                                                                                centerHint, frameView, buttonClose,
                                                                                llAntiscam, logText, logo,
                                                                                lottieAntiscam, lottieView, preview,
                                                                                previewX, statusBarV, toolbar,
                                                                                tvAntiscam, tvTitle, versionText,
                                                                                viewLog);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                int i2 = flowSeed + 125;
                                flowState = i2 % 128;
                                int i3 = i2 % 2;
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returned null; getResourceName turns the failing id into its
        // full name in the form package:id/entry.
        String resourceName = rootView.getResources().getResourceName(id);
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int shift = -161750983 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
        char xorSeed = (char) (33225 - Color.argb(0, 0, 0, 0));
        Object[] decoded = new Object[1];
        decodeString(shift, "",
                "",
                "", xorSeed, decoded);
        // The decoded prefix is interned and the resource name is appended to it.
        String message = ((String) decoded[0]).intern().concat(resourceName);
        // A missing view is reported as a NullPointerException with that message instead of
        // returning null.
        throw new NullPointerException(message);
    }

    @NonNull
    public static ActivityActionBinding inflate(@NonNull LayoutInflater layoutInflater) {
        int i = flowSeed + 109;
        flowState = i % 128;
        if (i % 2 != 0) {
        }
        // Inflates with no parent and no attaching, and leaves all other work to the
        // three-argument overload.
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    @NonNull
    private static ActivityActionBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup,
            boolean attachToRoot) {
        int i = flowState + 73;
        flowSeed = i % 128;
        int i1 = i % 2;
        // The layout is inflated with attachToRoot false, so that LayoutInflater returns the
        // inflated root rather than the parent, and is added below only when requested; bind needs
        // the inflated root to find its children.
        View view = layoutInflater.inflate(R.layout.activity_action, viewGroup, false);
        if (attachToRoot) {
            int i2 = flowSeed + 75;
            flowState = i2 % 128;
            if (i2 % 2 != 0) {
                viewGroup.addView(view);
                throw new NullPointerException();
            }
            // With attachToRoot true, viewGroup must not be null, since addView is called on it.
            viewGroup.addView(view);
            int i3 = flowState + 93;
            flowSeed = i3 % 128;
            int i4 = i3 % 2;
        }
        // A view that lacks any of the expected ids makes bind throw, even after it has been added
        // to the parent.
        return bind(view);
    }

    @NonNull
    public View getRoot() {
        int i = flowSeed + 53;
        flowState = i % 128;
        if (i % 2 == 0) {
            // Returns the same RelativeLayout as getRootLayout, typed as View.
            RelativeLayout root = getRootLayout();
            int i2 = flowSeed + 91;
            flowState = i2 % 128;
            int i3 = i2 % 2;
            return root;
        }
        getRootLayout();
        throw new NullPointerException();
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        int seed = ActivityActionBinding.flowSeed;
        int i = seed + 123;
        flowState = i % 128;
        int i1 = i % 2;
        // The root was set once in the constructor and is returned without further checks.
        RelativeLayout root = this.rootLayout;
        int i2 = seed + 57;
        flowState = i2 % 128;
        int i3 = i2 % 2;
        return root;
    }

    // Builds a reflected member name from the name table; the result is stored in outResult[0].
    private static void decodeName(short lengthArg, byte startArg, short indexArg, Object[] outResult) {
        // Each argument sets part of the starting state: the table index starts at 3 - 2 *
        // indexArg, the output length is 1 - 3 * lengthArg, and the first byte is 108 + 2 *
        // startArg. With all three at zero, the length is 1 and the loop stops after the first
        // write without reading the table.
        int index = 3 - indexArg * 2;
        byte[] table = nameTable;
        int length = 1 - lengthArg * 3;
        int value = startArg * 2 + 108;
        // length must be at least 1: a negative length makes the array allocation throw, and zero
        // makes the first write throw.
        byte[] result = new byte[length];
        int position = -1;
        int last = length - 1;
        if (table == null) {
            value += -index;
            position = -1;
        }
        // Each pass writes the current value and stops once the last slot is written; otherwise it
        // steps to the next table byte and subtracts it. Each table byte is thus the difference
        // between two consecutive output bytes.
        while (true) {
            position++;
            result[position] = (byte) value;
            if (position == last) {
                // The String(byte[], int) constructor uses 0 as the high byte of every char, so
                // each byte maps to a char from 0 to 255.
                outResult[0] = new String(result, 0);
                return;
            }
            index++;
            value += -table[index];
        }
    }

    public static void initNameTable() {
        // Public, so calling it again replaces the table that decodeName reads from.
        nameTable = new byte[]{};
        nameTableSeed = 110;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to a type parameter is erased at runtime, so any Throwable, checked ones
        // included, leaves unchecked. The method never returns, and its RuntimeException return
        // type lets callers write throw rethrow(x).
        throw (T) thrown;
    }
}

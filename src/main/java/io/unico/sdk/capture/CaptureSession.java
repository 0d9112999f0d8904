package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CaptureSession {
    private static byte[] stringBytes;
    private static int stringSeed;
    // Counters whose parity picks the branches taken in decodeString.
    private static int sequenceA;
    private static int sequenceB;
    // Counters whose parity picks the branches taken in equals, hashCode and toString.
    private static int flowCounter;
    private static int flowCounterAlt;
    private static char[] encodedChars;
    private static long seed;
    private final boolean enabled;

    static {
        initStrings();
        sequenceA = 0;
        sequenceB = 1;
        flowCounter = 0;
        flowCounterAlt = 1;
        encodedChars = new char[]{};
        seed = 7419941706926764759L;
    }

    public CaptureSession(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CaptureSession)) {
            int step = flowCounter + 25;
            flowCounterAlt = step % 128;
            return false;
        }
        if (this.enabled != ((CaptureSession) obj).enabled) {
            return false;
        }
        int step = flowCounterAlt + 3;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            return true;
        }
        throw new NullPointerException();
    }

    @Override
    @NotNull
    public String toString() {
        char key = (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 34077);
        long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
        int offset = groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1;
        int length = KeyEvent.keyCodeFromString("") + 20;
        Object[] decoded = new Object[1];
        decodeString(key, offset, length, decoded);
        String text = ((String) decoded[0]).intern() + this.enabled + ")";
        int step = flowCounter + 103;
        flowCounterAlt = step % 128;
        return text;
    }

    @Override
    public int hashCode() {
        int step = flowCounterAlt + 41;
        int next = step % 128;
        flowCounter = next;
        if (step % 2 != 0) {
            throw new NullPointerException();
        }
        int hash = this.enabled ? 1 : 0;
        if (hash != 0) {
            next += 107;
            flowCounterAlt = next % 128;
            if (next % 2 == 0) {
                hash = 0;
            } else {
                hash = 1;
            }
        }
        return hash;
    }

    public static void initStrings() {
        stringBytes = new byte[]{};
        stringSeed = 119;
    }

    /**
     * Decodes {@code paramCount} characters of {@code encodedChars}, starting at {@code uniqueKey},
     * through reflectively loaded helpers and stores the result in {@code params[0]}.
     */
    private static void decodeString(char key, int uniqueKey, int paramCount, Object[] params) {
        try {
            DecodeCursor cursor = new DecodeCursor();
            long[] decoded = new long[paramCount];
            cursor.position = 0;
            int step = sequenceA + 33;
            sequenceB = step % 128;
            Throwable failure;
            while (true) {
                int position = cursor.position;
                if (position >= paramCount) {
                    char[] chars = new char[paramCount];
                    cursor.position = 0;
                    step = sequenceA + 47;
                    sequenceB = step % 128;
                    while (true) {
                        int charPosition = cursor.position;
                        if (charPosition >= paramCount) {
                            params[0] = new String(chars);
                            return;
                        }
                        step = sequenceB + 51;
                        sequenceA = step % 128;
                        chars[charPosition] = (char) decoded[charPosition];
                        try {
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(-1691766329);
                            if (method == null) {
                                Class target = (Class) ReflectionCache.loadClass(
                                        (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 1425,
                                        (char) (41065 - TextUtils.getOffsetBefore("", 0)),
                                        54 - (ViewConfiguration.getEdgeSlop() >> 16));
                                byte zero = (byte) 0;
                                byte same = zero;
                                Object[] name = new Object[1];
                                decodeBytes(zero, same, (byte) (same - 1), name);
                                method = target.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-1691766329, method);
                            }
                            ((Method) method).invoke(null, cursor, cursor);
                        } catch (Throwable th) {
                            failure = th;
                            break;
                        }
                    }
                    break;
                }
                step = sequenceB + 81;
                sequenceA = step % 128;
                if (step % 2 == 0) {
                    char encoded = encodedChars[uniqueKey + position];
                    Map cache;
                    long charValue;
                    try {
                        cache = ReflectionCache.methodCache;
                        Object method = cache.get(-1954120275);
                        if (method == null) {
                            Class target = (Class) ReflectionCache.loadClass(412 - Color.alpha(0),
                                    (char) (-1 - android.os.Process.getGidForName("")),
                                    (ViewConfiguration.getTouchSlop() >> 8) + 44);
                            byte zero = (byte) 0;
                            byte one = (byte) (zero + 1);
                            Object[] name = new Object[1];
                            decodeBytes(zero, one, (byte) -one, name);
                            method = target.getMethod((String) name[0], int.class);
                            cache.put(-1954120275, method);
                        }
                        charValue = (Long) ((Method) method).invoke(null, (int) encoded);
                    } catch (Throwable th) {
                        failure = th;
                        break;
                    }
                    long mixed;
                    try {
                        Object method = cache.get(472202916);
                        if (method == null) {
                            int classIndex = 186 - Color.argb(0, 0, 0, 0);
                            float complexValue = TypedValue.complexToFloat(0);
                            Class target = (Class) ReflectionCache.loadClass(classIndex,
                                    (char) (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1),
                                    38 - TextUtils.indexOf("", ""));
                            method = target.getMethod("", long.class, long.class, long.class, int.class);
                            cache.put(472202916, method);
                        }
                        mixed = (Long) ((Method) method).invoke(null, charValue, (long) cursor.position, seed,
                                (int) key);
                    } catch (Throwable th) {
                        failure = th;
                        break;
                    }
                    decoded[position] = mixed;
                    try {
                        Object method = cache.get(-1691766329);
                        if (method == null) {
                            Class target = (Class) ReflectionCache.loadClass(ImageFormat.getBitsPerPixel(0) + 1426,
                                    (char) (41065 - (ViewConfiguration.getTouchSlop() >> 8)),
                                    54 - View.MeasureSpec.getSize(0));
                            byte zero = (byte) 0;
                            byte same = zero;
                            Object[] name = new Object[1];
                            decodeBytes(zero, same, (byte) (same - 1), name);
                            method = target.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-1691766329, method);
                        }
                        ((Method) method).invoke(null, cursor, cursor);
                    } catch (Throwable th) {
                        failure = th;
                        break;
                    }
                } else {
                    char encoded = encodedChars[uniqueKey % position];
                    Map cache;
                    long charValue;
                    try {
                        cache = ReflectionCache.methodCache;
                        Object method = cache.get(-1954120275);
                        if (method == null) {
                            Class target = (Class) ReflectionCache.loadClass(412 - View.getDefaultSize(0, 0),
                                    (char) View.MeasureSpec.getSize(0), MotionEvent.axisFromString("") + 45);
                            byte zero = (byte) 0;
                            byte one = (byte) (zero + 1);
                            Object[] name = new Object[1];
                            decodeBytes(zero, one, (byte) -one, name);
                            method = target.getMethod((String) name[0], int.class);
                            cache.put(-1954120275, method);
                        }
                        charValue = (Long) ((Method) method).invoke(null, (int) encoded);
                    } catch (Throwable th) {
                        failure = th;
                        break;
                    }
                    long mixed;
                    try {
                        Object method = cache.get(472202916);
                        if (method == null) {
                            long childPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                            Class target = (Class) ReflectionCache.loadClass(
                                    185 - (childPosition < 0L ? -1 : childPosition == 0L ? 0 : 1),
                                    (char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                    TextUtils.getCapsMode("", 0, 0) + 38);
                            method = target.getMethod("", long.class, long.class, long.class, int.class);
                            cache.put(472202916, method);
                        }
                        mixed = (Long) ((Method) method).invoke(null, charValue, (long) cursor.position, seed,
                                (int) key);
                    } catch (Throwable th) {
                        failure = th;
                        break;
                    }
                    decoded[position] = mixed;
                    try {
                        Object method = cache.get(-1691766329);
                        if (method == null) {
                            Class target = (Class) ReflectionCache.loadClass(KeyEvent.keyCodeFromString("") + 1425,
                                    (char) (TextUtils.indexOf("", "", 0) + 41065),
                                    (ViewConfiguration.getLongPressTimeout() >> 16) + 54);
                            byte zero = (byte) 0;
                            byte same = zero;
                            Object[] name = new Object[1];
                            decodeBytes(zero, same, (byte) (same - 1), name);
                            method = target.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-1691766329, method);
                        }
                        ((Method) method).invoke(null, cursor, cursor);
                    } catch (Throwable th) {
                        failure = th;
                        break;
                    }
                }
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Builds a short string from {@code stringBytes} and stores it in {@code result[0]}. */
    private static void decodeBytes(short countBase, int valueBase, byte offsetBase, Object[] result) {
        byte[] source = stringBytes;
        int index = offsetBase + 4;
        int value = 102 - valueBase * 3;
        int length = 1 - countBase * 3;
        byte[] bytes = new byte[length];
        int written = 0;
        if (source == null) {
            value += index;
        }
        while (true) {
            int next = written + 1;
            bytes[written] = (byte) value;
            index++;
            if (next == length) {
                result[0] = new String(bytes, 0);
                return;
            }
            value += source[index];
            written = next;
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

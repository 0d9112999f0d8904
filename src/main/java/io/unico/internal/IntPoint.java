/*
 * Holds an immutable integer point whose fields Gson serializes under the keys "x" and "y", with
 * equals and hashCode based on both coordinates. toString joins two text pieces built at run time
 * by decodeString with the coordinates and a closing ")". decodeString turns chars from
 * encodedChars into a string through static methods found by reflection, which it caches in
 * ReflectionCache.methods under fixed integer keys and names with decodeName. The static counters
 * decodeFlow/decodeFlowNext and objectFlow/objectFlowNext are shared by all instances and calls,
 * are rewritten modulo 128 on each call, and their parity chooses between branches.
 */
package io.unico.internal;

import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import io.unico.sdk.capture.ReflectionCache;

@SuppressWarnings("ALL")
final class IntPoint {
    /**
     * Byte table read by decodeName; initTables sets it to an empty array when the class
     * initializes.
     */
    private static byte[] nameBytes = null;
    private static int nameSeed = 0;
    private static int decodeFlow;
    private static int decodeFlowNext;
    private static int objectFlow;
    private static int objectFlowNext;
    /**
     * Source chars for decodeString, indexed from the caller's offset plus the position being
     * decoded.
     */
    private static char[] encodedChars;
    /**
     * Fixed key passed as the third argument to the per-char transform in decodeString.
     */
    private static long decodeKey;
    /**
     * Both coordinates are final, so an instance never changes after construction and its hashCode
     * stays stable in hash-based collections.
     */
    @com.google.gson.annotations.SerializedName("x")
    private final int x;
    @com.google.gson.annotations.SerializedName("y")
    private final int y;

    static {
        // Runs first, so nameBytes is set before any static or instance method can call
        // decodeName.
        initTables();
        decodeFlow = 0;
        decodeFlowNext = 1;
        objectFlow = 0;
        objectFlowNext = 1;
        encodedChars = new char[]{};
        decodeKey = -6002727331281803603L;
    }

    @SuppressWarnings("ALL")
    public IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    // Decodes a string of the given length from the encoded char table, starting at offset.
    private static void decodeString(char key, int length, int offset, Object[] out) {
        // Any Throwable from the body, including checked ones from reflection, is rethrown
        // unchanged through sneakyThrow, so the method declares no checked exceptions.
        try {
            DecodeState state = new DecodeState();
            // First pass: each position gets one long from the reflective transform. Second pass:
            // those longs are narrowed to chars.
            long[] decoded = new long[length];
            state.index = 0;
            while (true) {
                int index = state.index;
                Throwable error;
                decode: {
                    // Once state.index reaches length, the first pass is done and the narrowing
                    // pass starts from index 0 again.
                    if (index >= length) {
                        char[] chars = new char[length];
                        state.index = 0;
                        while (true) {
                            int position = state.index;
                            // Loop exit. After every slot is filled, the chars become the result
                            // string in out[0]. A length of 0 skips both passes and gives an empty
                            // string.
                            if ((position < length ? 1 : 0) != 1) {
                                out[0] = new String(chars);
                                return;
                            }
                            // Starting from decodeFlow 0, flow is 105, which is odd, so this
                            // branch is skipped and the code at the narrowing step below runs
                            // instead.
                            int flow = decodeFlow + 105;
                            decodeFlowNext = flow % 128;
                            if ((flow % 2 == 0 ? 0 : 1) != 1) {
                                chars[position] = (char) (int) decoded[position];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = state;
                                    args[0] = state;
                                    // Lookups are cached by integer key, so reflection resolves
                                    // each method only on its first use in the process.
                                    Map methods = ReflectionCache.methods;
                                    Object method = methods.get(890162517);
                                    if (method == null) {
                                        Class type = (Class) ReflectionCache.loadClass((char) (MotionEvent.axisFromString("")
                                                + 22861), ImageFormat.getBitsPerPixel(0) + 1683,
                                                (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 35);
                                        byte zero = (byte) 0;
                                        byte one = (byte) (zero + 1);
                                        Object[] name = new Object[1];
                                        decodeName(zero, one, (byte) (one - 1), name);
                                        method = type.getMethod((String) name[0], Object.class, Object.class);
                                        methods.put(890162517, method);
                                    }
                                    ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    error = e;
                                    break;
                                }
                                try {
                                    int unused = 35 / 0;
                                    continue;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            // Narrowing keeps only the low 16 bits of each decoded long.
                            chars[position] = (char) (int) decoded[position];
                            // This code never advances state.index itself, so each step forward in
                            // the loop depends on the call that gets state as both of its
                            // arguments.
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map methods = ReflectionCache.methods;
                                Object method = methods.get(890162517);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass((char) (View.MeasureSpec.getSize(0)
                                            + 22860), View.resolveSize(0, 0) + 1682,
                                            android.os.Process.getGidForName("") + 36);
                                    byte zero = (byte) 0;
                                    byte one = (byte) (zero + 1);
                                    Object[] name = new Object[1];
                                    decodeName(zero, one, (byte) (one - 1), name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class);
                                    methods.put(890162517, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break;
                            }
                        }
                    } else {
                        // Updates only decodeFlowNext, and parity is not used afterwards, so this
                        // branch runs the same way whatever the counter holds.
                        int flow = decodeFlow + 95;
                        decodeFlowNext = flow % 128;
                        int parity = flow % 2;
                        // Reads position offset+index, so callers pick their slice of the shared
                        // table through offset and length.
                        char encoded = encodedChars[offset + index];
                        Map methods;
                        long seed;
                        try {
                            Object[] args = {(int) encoded};
                            methods = ReflectionCache.methods;
                            Object method = methods.get(886793594);
                            if (method == null) {
                                float distance = PointF.length(0.0F, 0.0F);
                                char classKey = (char) (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1);
                                int classOffset = 32 - TextUtils.lastIndexOf("", '0', 0);
                                float friction = ViewConfiguration.getScrollFriction();
                                method = ((Class) ReflectionCache.loadClass(classKey, classOffset,
                                        (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1) + 33))
                                        .getMethod("", int.class);
                                methods.put(886793594, method);
                            }
                            // The first reflective call maps the encoded char, widened to int, to
                            // a long that feeds the second call.
                            seed = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break decode;
                        }
                        long position = state.index;
                        long cipherKey = decodeKey;
                        long value;
                        try {
                            // Argument order is seed, position, decodeKey, then the caller's key
                            // widened to int. The parameter types looked up below must match it
                            // (long, long, long, int).
                            Object[] args = new Object[4];
                            args[3] = (int) key;
                            args[2] = cipherKey;
                            args[1] = position;
                            args[0] = seed;
                            Object method = methods.get(-83422514);
                            if (method == null) {
                                char classKey = (char) (49408 - (android.os.Process.myTid() >> 22));
                                int classOffset = 1500 - View.MeasureSpec.getSize(0);
                                long uptime = SystemClock.elapsedRealtime();
                                Class type = (Class) ReflectionCache.loadClass(classKey, classOffset,
                                        39 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1));
                                byte zero = (byte) 0;
                                byte same = (byte) zero;
                                Object[] name = new Object[1];
                                decodeName(zero, same, (byte) same, name);
                                String methodName = (String) name[0];
                                Class[] parameterTypes = new Class[4];
                                Class<Long> longType = long.class;
                                parameterTypes[0] = longType;
                                parameterTypes[1] = longType;
                                parameterTypes[2] = longType;
                                parameterTypes[3] = int.class;
                                method = type.getMethod(methodName, parameterTypes);
                                methods.put(-83422514, method);
                            }
                            value = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break decode;
                        }
                        // The transformed value is stored at this index, which the narrowing pass
                        // reads back later.
                        decoded[index] = value;
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Object method = methods.get(890162517);
                            if (method == null) {
                                long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                                Class type = (Class) ReflectionCache.loadClass((char) (22861
                                        - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1)),
                                        (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1682,
                                        35 - (android.os.Process.myTid() >> 22));
                                byte zero = (byte) 0;
                                byte one = (byte) (zero + 1);
                                Object[] name = new Object[1];
                                decodeName(zero, one, (byte) (one - 1), name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(890162517, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable e) {
                            error = e;
                        }
                    }
                }
                // Reflection wraps an exception thrown by the invoked method in an
                // InvocationTargetException, so the cause is rethrown when present to show the
                // real failure.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
        } catch (Throwable thrown) {
            // The result only serves as a throw expression for the compiler. sneakyThrow itself
            // always throws.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Starting from objectFlow 0, step is 83, which is odd, so the field comparison runs. An
        // identical reference also sets objectFlow to (83+47)%128 = 2.
        int flow = IntPoint.objectFlow;
        int step = flow + 83;
        int next = step % 128;
        objectFlowNext = next;
        if (step % 2 != 0) {
            if (this == obj) {
                next += 47;
                IntPoint.objectFlow = next % 128;
                int parity = next % 2;
                return true;
            }
            // instanceof is false for null and for other types. Since the class is final, no
            // subclass can make equality asymmetric.
            if (!(obj instanceof IntPoint)) {
                return false;
            }
            IntPoint other = (IntPoint) obj;
            // Both coordinates must match. For example, (2,3) equals (2,3) but not (2,4) or (3,3).
            if (this.x != other.x) {
                flow += 45;
                objectFlowNext = flow % 128;
                int parity = flow % 2;
                return false;
            }
            if (this.y != other.y) {
                flow += 123;
                objectFlowNext = flow % 128;
                int parity = flow % 2;
                return false;
            }
            return true;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @SuppressWarnings("ALL")
    @Override
    public int hashCode() {
        // These counter updates only write objectFlow, and their parity is never read, so they do
        // not affect the hash.
        int flow = objectFlowNext + 33;
        objectFlow = flow % 128;
        int parity = flow % 2;
        // Integer.hashCode returns the int itself, so the hash is 31*x + y. For example, (2,3)
        // hashes to 65 and (3,2) to 95, so swapped coordinates usually differ. Overflow wraps
        // silently. The hash matches equals because it uses the same two fields.
        int n = Integer.hashCode(this.x) * 31 + Integer.hashCode(this.y);
        int exitFlow = objectFlowNext + 105;
        objectFlow = exitFlow % 128;
        int exitParity = exitFlow % 2;
        return n;
    }

    @NotNull
    @Override
    @SuppressWarnings("ALL")
    public String toString() {
        // The key, length and offset for each decodeString call come from platform calls combined
        // with constants, so they are computed at run time and not written as literals.
        long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
        char prefixKey = (char) (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1);
        int prefixLength = MotionEvent.axisFromString("") + 8;
        int prefixOffset = ViewConfiguration.getScrollDefaultDelay() >> 16;
        Object[] prefix = new Object[1];
        decodeString(prefixKey, prefixLength, prefixOffset, prefix);
        // Interning makes repeated toString calls share one prefix String instance.
        String prefixText = ((String) prefix[0]).intern();
        int n3 = this.x;
        char separatorKey = (char) (42268 - ExpandableListView.getPackedPositionChild(0L));
        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int separatorLength = (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 4;
        int separatorOffset = 7 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        Object[] separator = new Object[1];
        decodeString(separatorKey, separatorLength, separatorOffset, separator);
        // Produces prefix, x, separator, y and then ")". For example, (2,3) gives the prefix, "2",
        // the separator, "3", ")".
        String result = prefixText + n3 + ((String) separator[0]).intern() + this.y + ")";
        int flow = objectFlowNext + 79;
        objectFlow = flow % 128;
        if ((flow % 2 != 0 ? 71 : 30) != 30) {
            try {
                int unused = 88 / 0;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    // Builds a reflective member name from the name byte table.
    private static void decodeName(short count, int start, short offset, Object[] out) {
        // A count of 0 makes length 1, so the loop writes only the starting value and returns
        // before reading the table. Every call in this class passes 0.
        int value = 101 - start * 4;
        int length = 1 - count * 3;
        byte[] table = nameBytes;
        int position = offset * 3 + 4;
        byte[] result = new byte[length];
        int last = length - 1;
        int index;
        // When the table is null, position is added into the starting value and skipped once
        // before the loop.
        if (table == null) {
            value += position;
            position++;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            // Each byte of the name is the running sum of the start value and the table bytes read
            // so far.
            result[index] = (byte) value;
            int nextIndex = index + 1;
            if (index == last) {
                // The String(byte[], int hibyte) constructor puts each byte in the low 8 bits of a
                // char, with the high 8 bits set to 0.
                out[0] = new String(result, 0);
                return;
            }
            value += table[position];
            position++;
            index = nextIndex;
        }
    }

    /**
     * Public and static, so calling it again resets nameBytes and nameSeed to these values.
     */
    public static void initTables() {
        nameBytes = new byte[]{};
        nameSeed = 55;
    }

    /**
     * Generic erasure turns the cast into a no-op, so a checked Throwable escapes without being
     * declared. The RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

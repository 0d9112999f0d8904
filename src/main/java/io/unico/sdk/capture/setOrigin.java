/*
 * Wraps one boolean that records whether the user closed the camera, and bases equality, hashing,
 * the accessor and the text form on that flag alone. toString builds its prefix at run time
 * through decodeString, which shifts each character by an offset, maps it through a reflectively
 * loaded routine, then rotates and optionally reverses the result. decodeName supplies that
 * routine's method name from stringTable. The static initializer runs initStringTable first, so
 * the table exists before any decoding. Several methods also advance the shared counter pairs
 * modulo 128, and a few branch on their parity.
 */
package io.unico.sdk.capture;

import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class setOrigin {

    /**
     * Byte deltas read by decodeName; initStringTable fills it during class initialization.
     */
    private static byte[] stringTable = null;
    private static int stringSeed = 0;
    /**
     * decodeCounter/decodeState and flowCounter/flowState are shared, unsynchronized step
     * counters; each update takes % 128, so they stay in 0..127.
     */
    private static int decodeCounter;
    private static int decodeState;
    private static int flowCounter;
    private static int flowState;
    /**
     * Second int argument passed with every character to the reflectively resolved mapping routine
     * in decodeString.
     */
    private static int charKey;

    static {
        initStringTable();
        decodeCounter = 0;
        decodeState = 1;
        flowCounter = 0;
        flowState = 1;
        charKey = -1987507755;
    }

    /**
     * The only state of an instance; it is set once in the constructor and never changed.
     */
    private final boolean userClosedCamera;

    public setOrigin(boolean userClosedCamera) {
        this.userClosedCamera = userClosedCamera;
    }

    /**
     * Decodes an obfuscated string and stores the result in {@code out[0]}.
     * Each character is shifted by {@code offset}, mapped through a reflectively
     * resolved routine, then optionally rotated and reversed.
     */
    private static void decodeString(boolean reverse, int rotation, String input, int length, int offset, Object[] out) {
        try {
            Object source;
            // A non-null input becomes its char array; a null input is carried through as null.
            if ((input != null ? 0 : 1) != 0) {
                source = input;
            } else {
                int step = decodeCounter + 73;
                decodeState = step % 128;
                int parity = step % 2;
                source = input.toCharArray();
                int stepAfter = decodeState + 13;
                decodeCounter = stepAfter % 128;
                int parityAfter = stepAfter % 2;
            }
            char[] chars = (char[]) source;
            // state carries the loop index (AcessoBioListener), the rotation amount
            // (onUserClosedCameraManually) and the current source character (onErrorAcessoBio)
            // between this method and the reflective routines it calls.
            getLatitude state = new getLatitude();
            char[] result = new char[length];
            state.AcessoBioListener = 0;
            Throwable failure;
            // This method never increments the index; each pass relies on the cached call that
            // takes state (key 413938983) to move state.AcessoBioListener forward. Any exception
            // from a reflective call leaves the loop through failure.
            decode: while (true) {
                int index = state.AcessoBioListener;
                if (index >= length) {
                    // Rotates left by rotation: with length 5, rotation 2 and result "abcde", the
                    // first two chars go to positions 3..4 and the rest to 0..2, giving "cdeab". A
                    // rotation larger than length makes arraycopy throw.
                    if (rotation > 0) {
                        int step = decodeState + 83;
                        decodeCounter = step % 128;
                        int parity = step % 2;
                        state.onUserClosedCameraManually = rotation;
                        char[] copy = new char[length];
                        System.arraycopy(result, 0, copy, 0, length);
                        int shift = state.onUserClosedCameraManually;
                        System.arraycopy(copy, 0, result, length - shift, shift);
                        int shiftAgain = state.onUserClosedCameraManually;
                        System.arraycopy(copy, shiftAgain, result, 0, length - shiftAgain);
                        int stepAfter = decodeCounter + 63;
                        decodeState = stepAfter % 128;
                        int parityAfter = stepAfter % 2;
                    }
                    // The ternary yields 31 only when reverse is true, so this branch reverses
                    // result, with reversed[position] taking result[length - position - 1].
                    if ((reverse ? 31 : 14) != 14) {
                        char[] reversed = new char[length];
                        state.AcessoBioListener = 0;
                        while (true) {
                            int position = state.AcessoBioListener;
                            if (position >= length) {
                                result = reversed;
                                break;
                            }
                            reversed[position] = result[length - position - 1];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                // Method objects are cached in ReflectionCache.valueOf under fixed
                                // integer keys, so the class lookup and getMethod run only on the
                                // first miss.
                                Map cache = ReflectionCache.valueOf;
                                Object method = cache.get(413938983);
                                if (method == null) {
                                    method = ((Class) ReflectionCache.onUserClosedCameraManually((ViewConfiguration.getJumpTapTimeout()
                                            >> 16) + 343, (char) TextUtils.indexOf("", "", 0),
                                            35 - View.MeasureSpec.getSize(0)))
                                            .getMethod("", Object.class, Object.class);
                                    cache.put(413938983, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                        }
                    }
                    out[0] = new String(result);
                    return;
                }
                // Adds offset to the source char and keeps the unshifted char in
                // state.onErrorAcessoBio; the char cast wraps sums above 65535.
                char mapped = result[index] = (char) (offset + (state.onErrorAcessoBio = chars[index]));
                int key = charKey;
                Map cache;
                char charValue;
                try {
                    // The routine receives the shifted char and charKey as two ints and returns a
                    // Character that replaces result[index].
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = (int) mapped;
                    cache = ReflectionCache.valueOf;
                    Object method = cache.get(2143533142);
                    if (method == null) {
                        int classIndex = TextUtils.lastIndexOf("", '0', 0, 0) + 955;
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        Class decoderClass = (Class) ReflectionCache.onUserClosedCameraManually(classIndex,
                                (char) (degrees > 0.0 ? 1
                                : degrees == 0.0 ? 0 : -1), 79 - View.resolveSizeAndState(0, 0, 0));
                        byte zero = (byte) 0;
                        byte zeroCopy = (byte) zero;
                        Object[] nameOut = new Object[1];
                        // decodeName builds the routine's name from stringTable; getMethod then
                        // looks it up with two int parameters.
                        decodeName(zero, zeroCopy, (byte) zeroCopy, nameOut);
                        String methodName = (String) nameOut[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = decoderClass.getMethod(methodName, parameterTypes);
                        cache.put(2143533142, method);
                    }
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    failure = thrown;
                    break;
                }
                result[index] = charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = cache.get(413938983);
                    if (method == null) {
                        int classIndex = View.getDefaultSize(0, 0) + 343;
                        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        method = ((Class) ReflectionCache.onUserClosedCameraManually(classIndex,
                                (char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                                35 - ExpandableListView.getPackedPositionType(0L)))
                                .getMethod("", Object.class, Object.class);
                        cache.put(413938983, method);
                    }
                    ((Method) method).invoke(null, args);
                    continue;
                } catch (Throwable thrown) {
                    failure = thrown;
                }
                break;
            }
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
            // the underlying cause is thrown when present, otherwise the throwable itself.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow passes checked throwables out without a throws clause.
            throw rethrow(undeclared);
        }
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        // Arguments that are not setOrigin, including null, are unequal.
        if (!(other instanceof setOrigin)) {
            int step = flowCounter + 1;
            flowState = step % 128;
            int parity = step % 2;
            return false;
        }
        setOrigin origin = (setOrigin) other;
        // The ternary gives 96 only when the flags differ, so equal flags return true here.
        if ((this.userClosedCamera != origin.userClosedCamera ? 96 : 39) != 96) {
            int step = flowCounter + 115;
            flowState = step % 128;
            int parity = step % 2;
            return true;
        }
        // When the flags differ, the method returns false if the advanced counter is odd.
        int step = flowCounter + 27;
        flowState = step % 128;
        if ((step % 2 == 0 ? 17 : 26) == 26) {
            return false;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public int hashCode() {
        int step = flowState + 63;
        int next = step % 128;
        flowCounter = next;
        int parity = step % 2;
        // The hash is 1 for true and 0 for false, so instances that equals reports as equal share
        // a hash.
        int flag = this.userClosedCamera ? 1 : 0;
        int hash = (flag != 0 ? 1 : 0) == 1 ? 1 : flag;
        next += 95;
        flowState = next % 128;
        int parityAfter = next % 2;
        return hash;
    }

    public final boolean onErrorAcessoBio() {
        int step = flowCounter + 97;
        int next = flowState = step % 128;
        int parity = step % 2;
        boolean value = this.userClosedCamera;
        int stepAfter = next + 111;
        flowCounter = stepAfter % 128;
        // The flag is returned when the updated counter is even.
        if ((stepAfter % 2 != 0 ? 1 : 0) == 0) {
            return value;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    @NotNull
    public String toString() {
        // rotation, length and offset come from platform calls and are passed to decodeString with
        // reverse set, so the decoded prefix is rotated and then reversed.
        int rotation = 2 - ExpandableListView.getPackedPositionType(0L);
        int length = (android.os.Process.myTid() >> 22) + 24;
        int offset = (ViewConfiguration.getLongPressTimeout() >> 16) + 212;
        Object[] decoded = new Object[1];
        decodeString(true, rotation,
                "",
                length, offset, decoded);
        // intern() returns the pooled copy of the decoded prefix, and the concatenation appends
        // "true" or "false".
        String text = ((String) decoded[0]).intern() + this.userClosedCamera + "";
        int step = flowState + 69;
        flowCounter = step % 128;
        if ((step % 2 != 0 ? 40 : 46) == 46) {
            return text;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /** Builds a string from running sums over {@link #stringTable} and stores it in {@code out[0]}. */
    private static void decodeName(int base, int start, short count, Object[] out) {
        // value is the first output byte, and each later byte adds the next stringTable entry to
        // the running sum. For example, base 1, start 0 and count 1 give size 3: first byte 119,
        // then 119 + table[4], then that sum + table[5].
        int value = 121 - base * 2;
        byte[] table = stringTable;
        int position = 4 - start * 2;
        int size = count * 2 + 1;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int index;
        // Without a table, value and position are adjusted once. The loop writes the first byte
        // before it reads the table, so count 0 yields one byte.
        if (table == null) {
            value += position;
            position++;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            bytes[index] = (byte) value;
            int next = index + 1;
            if (index == last) {
                // The String(byte[], int hibyte) constructor sets each char's high byte to 0, so
                // every byte maps to a char in 0..255.
                out[0] = new String(bytes, 0);
                return;
            }
            value = table[position] + value;
            position++;
            index = next;
        }
    }

    /**
     * Runs from the static initializer before the counters and charKey are set. It is also public,
     * so calling it again replaces stringTable and stringSeed.
     */
    public static void initStringTable() {
        stringTable = new byte[]{};
        stringSeed = 130;
    }

    /**
     * T is inferred as an unchecked type at call sites, so the throwable propagates without a
     * throws clause; the RuntimeException return type only lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

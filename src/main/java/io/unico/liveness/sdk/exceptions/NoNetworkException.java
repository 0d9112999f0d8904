/*
 * Defines a checked exception whose no-argument constructor builds its message at run time by
 * decoding a character table into a string. The decoder maps each table character through a method
 * found by reflection, can mix each character with the previous output character under a
 * per-position byte mask, then rotates, reverses and shifts the characters down by a fixed amount
 * before returning the string through a one-element results array. Reflected methods are cached in
 * a shared map under fixed integer keys, so each is looked up once. The static fields branchState
 * and branchSeed are rewritten at each step, and their parity picks which of two paths runs next.
 */
package io.unico.liveness.sdk.exceptions;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewConfiguration;

import io.unico.internal.IndexHolder;

import java.lang.reflect.Method;
import java.util.Map;
import io.unico.sdk.capture.ReflectionCache;

/**
 * The message is fixed when the exception is constructed; there is no constructor taking a message
 * or a cause.
 */
public final class NoNetworkException extends Exception {
    /**
     * Byte table that decodeName reads from; initTables fills it.
     */
    private static byte[] nameTable = null;
    private static int nameSeed = 0;
    /**
     * branchState and branchSeed feed each other: each step adds a constant to one and stores the
     * remainder mod 128 in the other. With the initial branchSeed of 1, the first mapping step
     * computes 1 + 87 = 88, which is even, so the else path runs.
     */
    private static int branchState;
    private static int branchSeed;
    /**
     * Source characters for decoding; decodeString maps a local copy of them and never writes this
     * field back.
     */
    private static char[] encodedChars;

    static {
        // Runs first so that nameTable is set before any decodeName call.
        initTables();
        branchState = 0;
        branchSeed = 1;
        encodedChars = new char[]{};
    }

    public NoNetworkException() {
        // The message is decoded before the Exception constructor runs, so a decoding failure
        // escapes the constructor as an unchecked throwable through sneakyThrow.
        super(messageOf());
    }

    private static String messageOf() {
        int[] parameters = {};
        Object[] results = new Object[1];
        decodeString("", true,
                parameters, results);
        // Interning returns the pooled instance, so repeated constructions share one String
        // object.
        return ((String) results[0]).intern();
    }

    // Decodes an obfuscated string; the result is stored in results[0].
    private static void decodeString(String data, boolean reverse, int[] parameters, Object[] results) {
        try {
            // ISO-8859-1 encodes each char as exactly one byte, so bytes[i] lines up with output
            // position i; null data skips the mixing stage.
            byte[] bytes = data != null ? data.getBytes("ISO-8859-1") : null;
            // The counter object is passed to the reflected advance call in the mixing loop, so
            // its index is shared state between this method and that call.
            IndexHolder counter = new IndexHolder();
            int base = parameters[0];
            int length = parameters[1];
            int offset = parameters[2];
            int shift = parameters[3];
            char[] source = encodedChars;
            Throwable failure;
            decode: {
                if (source != null) {
                    int sourceLength = source.length;
                    char[] mapped = new char[sourceLength];
                    int position = 0;
                    // The condition is true exactly while position is less than sourceLength.
                    while ((position < sourceLength ? 0 : 1) != 1) {
                        int branch = branchSeed + 87;
                        branchState = branch % 128;
                        if (branch % 2 != 0) {
                            char original = source[position];
                            char charValue;
                            try {
                                Object[] arguments = {(int) original};
                                Map cache = ReflectionCache.methods;
                                // The Method is resolved on the first miss, stored under this key
                                // in ReflectionCache.methods and reused on later calls.
                                Object method = cache.get(-487325740);
                                if (method == null) {
                                    // Color.argb(0, 0, 0, 0) evaluates to 0, so the first and
                                    // third arguments are the char 0 and the int 50.
                                    Class owner = (Class) ReflectionCache.loadClass((char) Color.argb(0, 0, 0, 0),
                                            (ViewConfiguration.getDoubleTapTimeout() >> 16) + 2247,
                                            50 - Color.argb(0, 0, 0, 0));
                                    byte first = (byte) 0;
                                    byte second = (byte) first;
                                    Object[] name = new Object[1];
                                    // With a count of 0, decodeName builds a one-byte name from
                                    // offset * 2 + 98 alone and never indexes the table.
                                    decodeName(first, second, (byte) (second - 1), name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    cache.put(-487325740, method);
                                }
                                // The reflected method is static, hence the null receiver, and
                                // maps one int to a Character.
                                charValue = (Character) ((Method) method).invoke(null, arguments);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            mapped[position] = charValue;
                            position += 0;
                        } else {
                            char original = source[position];
                            char charValue;
                            try {
                                Object[] arguments = {(int) original};
                                Map cache = ReflectionCache.methods;
                                Object method = cache.get(-487325740);
                                if (method == null) {
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    Class owner = (Class) ReflectionCache.loadClass((char) ((elapsedRealtime < 0L ? -1
                                            : elapsedRealtime == 0L ? 0 : 1) - 1),
                                            2246 - TextUtils.lastIndexOf("", '0', 0), TextUtils.indexOf("", "", 0) + 50);
                                    byte first = (byte) 0;
                                    byte second = (byte) first;
                                    Object[] name = new Object[1];
                                    decodeName(first, second, (byte) (second - 1), name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    cache.put(-487325740, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, arguments);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            mapped[position] = charValue;
                            position++;
                        }
                    }
                    // Only the local reference changes, and the field encodedChars keeps its
                    // original contents.
                    source = mapped;
                }
                char[] result = new char[length];
                // This takes the slice [base, base + length) of the mapped source; a range outside
                // the array throws, and the outer catch rethrows it.
                System.arraycopy(source, base, result, 0, length);
                if (bytes != null) {
                    int branch = branchState + 47;
                    branchSeed = branch % 128;
                    int parity = branch % 2;
                    char[] decoded = new char[length];
                    counter.index = 0;
                    char previous = '\0';
                    // Each output character is computed from the current input character and the
                    // previously decoded one; previous starts at '\0' for the first position.
                    while (true) {
                        int index = counter.index;
                        if (index >= length) {
                            int exitBranch = branchSeed + 99;
                            branchState = exitBranch % 128;
                            int exitParity = exitBranch % 2;
                            result = decoded;
                            break;
                        }
                        int step = branchSeed + 39;
                        branchState = step % 128;
                        // Both arms of the ternary reduce to bytes[index] == 1, since the even arm
                        // maps 1 to 98 and anything else to 85 before comparing with 85. A mask
                        // byte of 1 therefore always selects the first method, and any other value
                        // selects the second.
                        if (step % 2 != 0 ? bytes[index] == 1 : (bytes[index] == 1 ? 98 : 85) != 85) {
                            char current = result[index];
                            char charValue;
                            try {
                                Object[] arguments = new Object[2];
                                arguments[1] = (int) previous;
                                arguments[0] = (int) current;
                                Map cache = ReflectionCache.methods;
                                // Each mixing method has its own cache key, so the two are
                                // resolved and stored separately.
                                Object method = cache.get(-2011211297);
                                if (method == null) {
                                    char key = (char) TextUtils.getCapsMode("", 0, 0);
                                    int classId = (ViewConfiguration.getPressedStateDuration() >> 16) + 1152;
                                    // PointF.length(0, 0) is 0, so the third loadClass argument
                                    // comes out as 37.
                                    float distance = PointF.length(0.0F, 0.0F);
                                    Class owner = (Class) ReflectionCache.loadClass(key, classId,
                                            37 - (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1));
                                    byte first = (byte) 1;
                                    byte second = (byte) (first - 1);
                                    Object[] name = new Object[1];
                                    decodeName(first, second, (byte) (second - 1), name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    // Both parameters are int, matching the argument order
                                    // (current, previous).
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = owner.getMethod(methodName, parameterTypes);
                                    cache.put(-2011211297, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, arguments);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            decoded[index] = charValue;
                        } else {
                            char current = result[index];
                            char charValue;
                            try {
                                Object[] arguments = new Object[2];
                                arguments[1] = (int) previous;
                                arguments[0] = (int) current;
                                Map cache = ReflectionCache.methods;
                                Object method = cache.get(-1935613149);
                                if (method == null) {
                                    Class owner = (Class) ReflectionCache.loadClass((char) (37441
                                            - ImageFormat.getBitsPerPixel(0)),
                                            1538 - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                            65 - TextUtils.indexOf("", ""));
                                    byte first = (byte) 3;
                                    byte second = (byte) (first - 3);
                                    Object[] name = new Object[1];
                                    decodeName(first, second, (byte) (second - 1), name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = owner.getMethod(methodName, parameterTypes);
                                    cache.put(-1935613149, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, arguments);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            decoded[index] = charValue;
                        }
                        // Stored before the counter advances, so the next position is mixed with
                        // this decoded character.
                        previous = decoded[counter.index];
                        // The loop reads counter.index again at its top, so the loop moves forward
                        // only through this call changing the counter.
                        try {
                            Object[] arguments = new Object[2];
                            arguments[1] = counter;
                            arguments[0] = counter;
                            Map cache = ReflectionCache.methods;
                            Object method = cache.get(901100856);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass((char) (Gravity.getAbsoluteGravity(0, 0) + 59737),
                                        TextUtils.indexOf("", "") + 194, TextUtils.indexOf("", '0', 0) + 36))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(901100856, method);
                            }
                            ((Method) method).invoke(null, arguments);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break decode;
                        }
                    }
                }
                // On the odd-parity path this is a left rotation by shift: for "abcde" with shift
                // 2, "ab" moves to positions 3 and 4 and "cde" moves to positions 0 to 2, giving
                // "cdeab". A shift larger than length makes arraycopy throw.
                if (shift > 0) {
                    int branch = branchState + 101;
                    branchSeed = branch % 128;
                    if ((branch % 2 == 0 ? 8 : 76) != 8) {
                        char[] copy = new char[length];
                        System.arraycopy(result, 0, copy, 0, length);
                        int rest = length - shift;
                        System.arraycopy(copy, 0, result, rest, shift);
                        System.arraycopy(copy, shift, result, 0, rest);
                    } else {
                        char[] copy = new char[length];
                        System.arraycopy(result, 0, copy, 1, length);
                        System.arraycopy(copy, 1, result, length / shift, shift);
                        System.arraycopy(copy, shift, result, 0, length % shift);
                    }
                }
                int enabled;
                // This reverses the characters, so "abc" with length 3 becomes "cba".
                if (reverse) {
                    int branch = branchSeed + 115;
                    branchState = branch % 128;
                    int parity = branch % 2;
                    char[] reversed = new char[length];
                    int index = 0;
                    while (true) {
                        counter.index = index;
                        index = counter.index;
                        if (index >= length) {
                            break;
                        }
                        reversed[index] = result[length - index - 1];
                        index++;
                    }
                    enabled = 1;
                    result = reversed;
                } else {
                    enabled = 1;
                }
                // enabled is 1 on both paths, so this runs exactly when offset is positive.
                if ((offset <= 0 ? 0 : enabled) != 0) {
                    int index = 0;
                    while (true) {
                        counter.index = index;
                        index = counter.index;
                        if ((index < length ? 51 : 47) == 47) {
                            break;
                        }
                        // parameters[2] is the same value as offset, so each character drops by
                        // it; for example, 101 with offset 4 becomes 97.
                        result[index] -= parameters[2];
                        index++;
                    }
                }
                results[0] = new String(result);
                return;
            }
            // Failures from Method.invoke arrive wrapped in InvocationTargetException, so the
            // underlying cause is thrown when there is one; otherwise the failure itself is
            // thrown.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // Every throwable, checked or not, leaves this method unchanged and undeclared.
            throw sneakyThrow(thrown);
        }
    }

    // Builds a method name from the name table.
    private static void decodeName(short offset, short count, int start, Object[] results) {
        // Reading begins at start + 5, because position is incremented before each read. The first
        // byte is offset * 2 + 98, and each later byte subtracts the next table byte from the
        // running value; size is count * 3 + 1. If the table is null, the starting value becomes
        // last minus that value.
        int position = start + 4;
        int value = offset * 2 + 98;
        byte[] table = nameTable;
        int size = count * 3 + 1;
        byte[] out = new byte[size];
        int last = size - 1;
        int index;
        if (table == null) {
            value = -value + last;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            position++;
            out[index] = (byte) value;
            if (index == last) {
                // The hibyte constructor builds each char as (0 << 8) | (b & 0xff), so each byte
                // becomes one Latin-1 character.
                results[0] = new String(out, 0);
                return;
            }
            index++;
            value = -table[position] + value;
        }
    }

    public static void initTables() {
        // Every caller in this class passes a count of 0, so this empty table is never indexed.
        nameTable = new byte[]{};
        nameSeed = 72;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the original throwable propagates as is, and
        // the caller's throw of the return value never runs.
        throw (T) thrown;
    }
}

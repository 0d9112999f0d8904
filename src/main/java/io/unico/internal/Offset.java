/*
 * Holds an immutable pair of floats, x and y, which Gson maps to x and y, with getters, value
 * equality, a hash and a text form. The text form puts the numbers between two string pieces made
 * by decodeChars. decodeChars copies a slice of the static table and runs each character through
 * reflectively loaded methods cached in ReflectionCache.methodCache. It can then rotate the slice,
 * reverse it and lower each character. decodeBytes builds the reflective method names from
 * keyBytes, which the static initializer sets through initKeys. The static counter and state ints
 * are shared by every instance, and the getters, equals, hashCode, toString and decodeChars all
 * rewrite them.
 */
package io.unico.internal;

import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import io.unico.sdk.capture.ReflectionCache;

final class Offset {
    private static byte[] keyBytes = null;
    private static int keySeed = 0;
    private static int counterA, counterB, stateA, stateB;
    /**
     * Source characters for decodeChars; the static initializer sets it to an empty array, and
     * decodeChars transforms a local copy, so decoding never rewrites this field.
     */
    private static char[] table;
    @com.google.gson.annotations.SerializedName("x")
    private final float x;
    @com.google.gson.annotations.SerializedName("y")
    private final float y;

    static {
        initKeys();
        counterA = 0;
        counterB = 1;
        stateA = 0;
        stateB = 1;
        table = new char[]{};
    }

    public Offset(float x, float y) {
        this.x = x;
        this.y = y;
    }

    // Decodes an obfuscated string literal and stores the text in results[0].
    private static void decodeChars(String text, boolean reverse, int[] params, Object[] results) {
        try {
            Object source = text;
            if (text != null) {
                int junk = counterB + 39;
                counterA = junk % 128;
                if (junk % 2 != 0) {
                    // ISO-8859-1 turns each char into exactly one byte, so the flag array has one
                    // entry per character of text; it needs at least length entries, because the
                    // loop reads bytes[i] for every slice index.
                    text.getBytes("ISO-8859-1");
                    try {
                        throw null;
                    } catch (Throwable rethrown) {
                        throw rethrown;
                    }
                }
                source = text.getBytes("ISO-8859-1");
            }
            byte[] bytes = (byte[]) source;
            IndexHolder analysis = new IndexHolder();
            // params holds, in order, the slice start, the slice length, a value subtracted from
            // every char and a rotation count; start + length must not exceed the table length.
            int start = params[0];
            int length = params[1];
            int subtrahend = params[2];
            int rotation = params[3];
            char[] table = Offset.table;
            // The test passes when table is non-null; each char then goes through a one-argument
            // reflective method, and the results replace only the local table variable.
            if ((table != null ? 0 : 1) != 1) {
                int tableLength = table.length;
                char[] decoded = new char[tableLength];
                for (int index = 0; index < tableLength; index++) {
                    char c = table[index];
                    char decodedChar;
                    try {
                        Object[] args = {(int) c};
                        Map cache = ReflectionCache.methodCache;
                        Method method = (Method) cache.get(-487325740);
                        if (method == null) {
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            Class typeHolder = (Class) ReflectionCache.loadClass((char) ((scrollFriction > 0.0F ? 1 : (scrollFriction == 0.0F ? 0 : -1)) - 1), 2248 - (zoomControlsTimeout < 0L ? -1 : (zoomControlsTimeout == 0L ? 0 : 1)), 49 - ImageFormat.getBitsPerPixel(0));
                            byte typeCode = (byte) 0;
                            byte paramCount = (byte) typeCode;
                            Object[] nameHolder = new Object[1];
                            // With typeCode 0, decodeBytes returns a one-character name and reads
                            // no key entry; the third argument changes only that one character.
                            decodeBytes(typeCode, paramCount, (byte) (paramCount + 3), nameHolder);
                            method = typeHolder.getMethod((String) nameHolder[0], int.class);
                            cache.put(-487325740, method);
                        }
                        decodedChar = (char) ((Character) method.invoke(null, args)).charValue();
                    } catch (Throwable t) {
                        // Method.invoke wraps target exceptions in InvocationTargetException;
                        // rethrowing the cause brings up the original exception, while a failure
                        // with no cause is rethrown as it is.
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    decoded[index] = decodedChar;
                }
                table = decoded;
            }

            char[] resultChars = new char[length];
            // Copies length chars starting at start; with start 2 and length 5, table entries 2
            // through 6 are taken.
            System.arraycopy(table, start, resultChars, 0, length);

            // Only a non-null text runs the per-character pass; a null text leaves the copied
            // slice as it is.
            if (bytes != null) {
                char[] buffer = new char[length];
                analysis.index = 0;
                char previous = (char) 0;
                while (analysis.index < length) {
                    int junk = counterB + 59;
                    counterA = junk % 128;
                    // Both arms of this parity test come down to bytes[i] == 1, so a flag byte of
                    // 1 picks the first two-argument method and any other value picks the second.
                    if ((junk % 2 != 0 ? 0 : 1) != 1 ? (bytes[analysis.index] == 1 ? 23 : 90) != 90
                            : (bytes[analysis.index] == 1 ? 0 : 1) != 1) {
                        char current = resultChars[analysis.index];
                        char decodedChar;
                        try {
                            Object[] args = new Object[2];
                            // Both methods get the current char and the previous output char,
                            // which starts at 0, so each output depends on the one before it.
                            args[1] = (int) previous;
                            args[0] = (int) current;
                            Map cache = ReflectionCache.methodCache;
                            Method method = (Method) cache.get(-2011211297);
                            if (method == null) {
                                char typeKey = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                                int typeOffset = View.MeasureSpec.getSize(0) + 1152;
                                float complexToFloat = TypedValue.complexToFloat(0);
                                // The loaded class is looked up once per cache key; later
                                // characters and later decodes reuse the Method stored in the
                                // shared map.
                                Class typeHolder = (Class) ReflectionCache.loadClass(typeKey, typeOffset, 37 - (complexToFloat > 0.0F ? 1 : (complexToFloat == 0.0F ? 0 : -1)));
                                byte typeCode = (byte) 0;
                                byte paramCount = (byte) typeCode;
                                Object[] nameHolder = new Object[1];
                                decodeBytes(typeCode, paramCount, (byte) (paramCount + 2), nameHolder);
                                String methodName = (String) nameHolder[0];
                                Class[] paramTypes = new Class[2];
                                paramTypes[1] = int.class;
                                paramTypes[0] = int.class;
                                method = typeHolder.getMethod(methodName, paramTypes);
                                cache.put(-2011211297, method);
                            }
                            decodedChar = (char) ((Character) method.invoke(null, args)).charValue();
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        buffer[analysis.index] = decodedChar;
                    } else {
                        char current = resultChars[analysis.index];
                        char decodedChar;
                        try {
                            Object[] args = new Object[2];
                            args[1] = (int) previous;
                            args[0] = (int) current;
                            Map cache = ReflectionCache.methodCache;
                            Method method = (Method) cache.get(-1935613149);
                            if (method == null) {
                                char typeKey = (char) (37442 - Drawable.resolveOpacity(0, 0));
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                Class typeHolder = (Class) ReflectionCache.loadClass(typeKey, (packedPositionForGroup < 0L ? -1 : (packedPositionForGroup == 0L ? 0 : 1)) + 1538, 65 - TextUtils.indexOf("", ""));
                                byte typeCode = (byte) 0;
                                byte paramCount = (byte) typeCode;
                                Object[] nameHolder = new Object[1];
                                decodeBytes(typeCode, paramCount, (byte) paramCount, nameHolder);
                                String methodName = (String) nameHolder[0];
                                Class[] paramTypes = new Class[2];
                                paramTypes[1] = int.class;
                                paramTypes[0] = int.class;
                                method = typeHolder.getMethod(methodName, paramTypes);
                                cache.put(-1935613149, method);
                            }
                            decodedChar = (char) ((Character) method.invoke(null, args)).charValue();
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        buffer[analysis.index] = decodedChar;
                        int junkNext = counterA + 123;
                        counterB = junkNext % 128;
                        int parity = junkNext % 2;
                    }
                    // previous is read from the output buffer, not the input slice, so the chain
                    // runs through results rather than source characters.
                    previous = buffer[analysis.index];
                    try {
                        Object[] args = new Object[2];
                        args[1] = analysis;
                        args[0] = analysis;
                        Map cache = ReflectionCache.methodCache;
                        Method method = (Method) cache.get(901100856);
                        if (method == null) {
                            char typeKey = (char) (View.resolveSize(0, 0) + 59737);
                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                            method = ((Class) ReflectionCache.loadClass(typeKey,
                                    194 - (packedPositionForGroup < 0L ? -1 : (packedPositionForGroup == 0L ? 0 : 1)),
                                    (ViewConfiguration.getTapTimeout() >> 16) + 35))
                                    .getMethod("", Object.class, Object.class);
                            cache.put(901100856, method);
                        }
                        // The loop has no increment of its own; it moves on only if this call,
                        // given the shared IndexHolder twice, advances analysis.index.
                        method.invoke(null, args);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                }
                resultChars = buffer;
            }

            if (rotation > 0) {
                int junk = counterB + 19;
                counterA = junk % 128;
                // When counterB + 19 is even, the slice is rotated left by rotation: ABCDE with
                // rotation 2 becomes CDEAB, as the first two chars go to the end and the rest
                // shift down; rotation must be at most length.
                if (junk % 2 == 0) {
                    char[] buffer = new char[length];
                    System.arraycopy(resultChars, 0, buffer, 0, length);
                    System.arraycopy(buffer, 0, resultChars, length - rotation, rotation);
                    System.arraycopy(buffer, rotation, resultChars, 0, length - rotation);
                } else {
                    char[] buffer = new char[length];
                    System.arraycopy(resultChars, 0, buffer, 1, length);
                    System.arraycopy(buffer, 1, resultChars, length >>> rotation, rotation);
                    System.arraycopy(buffer, rotation, resultChars, 1, length << rotation);
                }
            }

            if (reverse) {
                char[] buffer = new char[length];
                analysis.index = 0;
                while (analysis.index < length) {
                    // Index i takes the char at length - 1 - i, so CDEAB becomes BAEDC.
                    buffer[analysis.index] = resultChars[(length - analysis.index) - 1];
                    analysis.index++;
                }
                resultChars = buffer;
            }

            if (subtrahend > 0) {
                analysis.index = 0;
                while (analysis.index < length) {
                    // Each char is lowered by subtrahend and cut to 16 bits: D (68) minus 3 gives
                    // A (65), and a char below subtrahend wraps to the top of the char range; zero
                    // or a negative value skips this step.
                    resultChars[analysis.index] = (char) (resultChars[analysis.index] - (char) subtrahend);
                    analysis.index++;
                }
            }

            // The steps run in a fixed order: per-character pass, rotation, reversal, then
            // subtraction. Changing that order changes the output.
            results[0] = new String(resultChars);
        } catch (Throwable undeclared) {
            // rethrow lets checked exceptions such as UnsupportedEncodingException leave without a
            // throws clause.
            throw rethrow(undeclared);
        }
    }

    public final float getY() {
        int state = Offset.stateA;
        int junk = state + 61;
        stateB = junk % 128;
        int parity = junk % 2;
        // Returns y unchanged; the two stateB updates around it do not affect the value.
        float yValue = y;
        int junkNext = state + 71;
        stateB = junkNext % 128;
        int parityNext = junkNext % 2;
        return yValue;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // With stateA at its starting value 0, junk is 85, which is odd, so the comparison branch
        // runs.
        int junk = stateA + 85;
        stateB = junk % 128;
        if (junk % 2 != 0) {
            if ((this == o ? 1 : 0) != 0) {
                return true;
            }
            // Anything that is not an Offset, null included, fails instanceof and yields false.
            if (!(o instanceof Offset)) {
                return false;
            }
            Offset other = (Offset) o;
            // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike
            // ==; a mismatch in x returns false.
            if ((Float.compare(x, other.x) != 0 ? 0 : 1) != 1) {
                return false;
            }
            if (Float.compare(y, other.y) != 0) {
                int junkNext = stateB + 43;
                stateA = junkNext % 128;
                return (junkNext % 2 != 0 ? 1 : 0) != 0;
            }
            // Reached only when both x and y compare equal.
            return true;
        }
        try {
            throw null;
        } catch (Throwable rethrown) {
            throw rethrown;
        }
    }

    @Override
    public int hashCode() {
        int junk = stateB + 5;
        stateA = junk % 128;
        // With stateB at its starting value 1, junk is 6, which is even, so isDoubleWeight is
        // false and x's hash is multiplied by 31; the int arithmetic wraps on overflow.
        boolean isDoubleWeight = (junk % 2 != 0 ? 0 : 1) != 1;
        // Float.hashCode is the float's bit pattern, so 0.0f and -0.0f hash differently, which
        // matches Float.compare in equals.
        int hashX = Float.hashCode(x);
        if (isDoubleWeight) {
            hashX *= 19;
        } else {
            hashX *= 31;
        }
        return hashX + Float.hashCode(y);
    }

    public final float getX() {
        int state = Offset.stateA;
        int junk = state + 37;
        stateB = junk % 128;
        // With stateA at its starting value 0, junk is 37, which is odd, so the check passes and x
        // is returned after state + 123 is written to stateB.
        if ((junk % 2 == 0 ? 67 : 4) == 4) {
            float xValue = x;
            state += 123;
            stateB = state % 128;
            int parity = state % 2;
            return xValue;
        }
        try {
            throw null;
        } catch (Throwable rethrown) {
            throw rethrown;
        }
    }

    @NotNull
    @Override
    public String toString() {
        int[] firstParams = {};
        Object[] first = new Object[1];
        // The prefix is decoded with reverse set and the separator without it; both are interned,
        // and the result reads prefix, x, separator, y.
        decodeChars("", true, firstParams, first);
        String prefix = ((String) first[0]).intern();
        float xValue = x;
        int[] secondParams = {};
        Object[] second = new Object[1];
        decodeChars("", false, secondParams, second);
        String result = prefix + xValue + ((String) second[0]).intern() + y + "";
        int junk = stateA + 9;
        stateB = junk % 128;
        int parity = junk % 2;
        return result;
    }

    // Builds a method name from the key bytes and stores it in results[0].
    private static void decodeBytes(byte lengthKey, short startKey, int deltaKey, Object[] results) {
        // value starts at 4 - 3 * startKey and serves as the first keyBytes index, while delta,
        // 104 - 2 * deltaKey, becomes the first byte when keyBytes is non-null.
        int value = 4 - startKey * 3;
        // The length is 3 * lengthKey + 1; every caller here passes 0, so one byte is written and
        // the block ends before any key entry is read.
        int length = lengthKey * 3 + 1;
        byte[] key = keyBytes;
        int delta = 104 - deltaKey * 2;
        byte[] bytes = new byte[length];
        int last = length - 1;
        build: {
            int position;
            int index;
            // With keyBytes null, the first stored byte is 4 - 3 * startKey minus the starting
            // delta, not delta itself.
            if (key == null) {
                position = 0;
                index = value;
            } else {
                int current = 0;
                index = value;
                value = delta;
                bytes[current] = (byte) value;
                position = current + 1;
                if (current == last) {
                    break build;
                }
                delta = key[index];
            }
            while (true) {
                // Each later byte is the previous value minus the next key entry, the opposite of
                // the additive step in DeviceStats.decodeBytes.
                value += -delta;
                index++;
                int current = position;
                bytes[current] = (byte) value;
                position = current + 1;
                if (current == last) {
                    break;
                }
                delta = key[index];
            }
        }
        // The high-byte-0 String constructor maps each byte to one char in 0..255.
        results[0] = new String(bytes, 0);
    }

    /**
     * Each call installs a new empty keyBytes and sets keySeed to 193.
     */
    public static void initKeys() {
        keyBytes = new byte[]{};
        keySeed = 193;
    }

    /**
     * The unchecked cast lets any Throwable leave without a throws clause; callers write throw
     * rethrow(...) and nothing is ever returned.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

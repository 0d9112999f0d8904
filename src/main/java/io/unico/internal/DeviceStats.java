/*
 * Holds two immutable longs, totalRam and totalStorage, which Gson maps to total_ram and
 * total_storage, and gives them value equality, a hash and a text form. The text form puts the two
 * numbers between two string pieces made by decodeChars. decodeChars runs each character through
 * reflectively loaded methods cached in ReflectionCache.methodCache, and decodeBytes builds those
 * method names from keyBytes. The static initializer runs initKeys first, so keyBytes is already
 * an array when any decode runs. The counter and state ints are static and shared by every
 * instance, and decodeChars, equals, hashCode and toString each rewrite one of them.
 */
package io.unico.internal;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import io.unico.sdk.capture.ReflectionCache;

final class DeviceStats {
    /**
     * Key material read by decodeBytes; initKeys replaces the null start value with an array, and
     * decodeBytes indexes it only for names longer than one byte.
     */
    private static byte[] keyBytes = null;
    private static int keySeed = 0;
    /**
     * counterA is rewritten from counterB during decodeChars, and equals, hashCode and toString
     * rewrite stateA or stateB from the other; each stored value is a sum modulo 128, so it stays
     * in 0..127 while the inputs are non-negative.
     */
    private static int counterA;
    private static int counterB;
    private static int stateA;
    private static int stateB;
    /**
     * Used twice by decodeChars: XORed with a fixed constant before DecodeState.prepare, and
     * passed raw as the third argument of every per-character reflective call.
     */
    private static long seed;

    @com.google.gson.annotations.SerializedName("total_ram")
    private final long totalRam;

    @com.google.gson.annotations.SerializedName("total_storage")
    private final long totalStorage;

    static {
        // Runs before the counter assignments, so keyBytes is already an array when the first
        // decode happens.
        initKeys();
        counterA = 0;
        counterB = 1;
        stateA = 0;
        stateB = 1;
        seed = 8754342617701609756L;
    }

    public DeviceStats(long totalRam, long totalStorage) {
        this.totalRam = totalRam;
        this.totalStorage = totalStorage;
    }

    // Decodes an obfuscated string literal and stores the text in results[0].
    private static void decodeChars(String text, int key, Object[] results) {
        try {
            Object source;
            // A null text skips the char conversion and passes null on as the source array.
            if ((text != null ? 0 : 1) != 0) {
                source = text;
            } else {
                int junk = counterB + 57;
                counterA = junk % 128;
                if (junk % 2 != 0) {
                    text.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable rethrown) {
                        throw rethrown;
                    }
                }
                source = text.toCharArray();
            }
            char[] chars = (char[]) source;
            DecodeState state = new DecodeState();
            // The loop below treats the first four entries of prepare's result as a header and
            // rewrites only the entries from index 4 onward.
            char[] decoded = DecodeState.prepare(DeviceStats.seed ^ 0x3aafdcb9cab8a846L, chars, key);
            state.index = 4;
            while (state.index < decoded.length) {
                int index = state.index;
                int junk = counterB + 49;
                counterA = junk % 128;
                int parity = junk % 2;
                int position = state.position = index - 4;
                // Each entry is XORed with the header entry at index % 4; for index 9 that is
                // entry 1. This value, the position index - 4 and the seed are the three long
                // arguments of the cached method.
                long mixed = decoded[index] ^ decoded[index % 4];
                long positionValue = position;
                long currentSeed = DeviceStats.seed;
                Map cache;
                char decodedChar;
                try {
                    Object[] args = new Object[3];
                    args[2] = currentSeed;
                    args[1] = positionValue;
                    args[0] = mixed;
                    cache = ReflectionCache.methodCache;
                    // The method is looked up on the first miss and stored in the shared map under
                    // this fixed int key, so later decodes skip class loading and name building.
                    Method method = (Method) cache.get(1498316305);
                    if (method == null) {
                        Class typeHolder = (Class) ReflectionCache.loadClass((char) (ExpandableListView.getPackedPositionChild(0L) + 1), Color.blue(0) + 1012, 31 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
                        byte typeCode = (byte) 0;
                        byte paramCount = (byte) typeCode;
                        Object[] nameHolder = new Object[1];
                        // With typeCode 0 the name built is one byte long, so decodeBytes never
                        // reads keyBytes here.
                        decodeBytes(typeCode, paramCount, (byte) (paramCount - 1), nameHolder);
                        String methodName = (String) nameHolder[0];
                        Class[] paramTypes = new Class[3];
                        Class<Long> longType = long.class;
                        paramTypes[0] = longType;
                        paramTypes[1] = longType;
                        paramTypes[2] = longType;
                        method = typeHolder.getMethod(methodName, paramTypes);
                        cache.put(1498316305, method);
                    }
                    decodedChar = (char) ((Character) method.invoke(null, args)).charValue();
                } catch (Throwable t) {
                    // Method.invoke wraps an exception from the target in
                    // InvocationTargetException; rethrowing the cause brings up the original,
                    // while a lookup failure with no cause is rethrown as it is.
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                decoded[index] = decodedChar;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Method method = (Method) cache.get(-1689208409);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass((char) (19061
                                - (ViewConfiguration.getScrollDefaultDelay() >> 16)),
                                (android.os.Process.myPid() >> 22) + 2948, 43 - TextUtils.lastIndexOf("", '0', 0, 0)))
                                .getMethod("", Object.class, Object.class);
                        cache.put(-1689208409, method);
                    }
                    // This call gets the shared DecodeState twice; the loop has no increment of
                    // its own, so it moves on only if this call advances state.index.
                    method.invoke(null, args);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            // The four header entries are dropped, so the result has decoded.length - 4
            // characters.
            results[0] = new String(decoded, 4, decoded.length - 4);
        } catch (Throwable undeclared) {
            // rethrow lets checked exceptions leave unchanged, since decodeChars declares none.
            throw rethrow(undeclared);
        }
    }

    @Override
    public boolean equals(@Nullable Object o) {
        int junk = stateB + 15;
        int next = junk % 128;
        stateA = next;
        if (junk % 2 != 0) {
            try {
                int unused = 96 / 0;
            } catch (Throwable e) {
                throw e;
            }
            if (this == o) { return true;             }
        } else if (this == o) { return true;             }
        // Anything that is not a DeviceStats, null included, fails the instanceof test and yields
        // false; otherwise both longs must match, with totalRam checked first.
        if ((!(o instanceof DeviceStats) ? 85 : 77) != 85) {
            DeviceStats other = (DeviceStats) o;
            if (totalRam != other.totalRam) { return false;             }
            if (totalStorage != other.totalStorage) {
                int junkNext = next + 85;
                stateB = junkNext % 128;
                int parity = junkNext % 2;
                return false;
            }
            next += 95;
            stateB = next % 128;
            if (next % 2 != 0) {
                return true;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int junk = stateB + 97;
        stateA = junk % 128;
        // With stateB at its starting value 1, junk is 98, which is even, so the first formula is
        // used: totalRam 2 and totalStorage 3 give 2 * 31 + 3 = 65.
        return (junk % 2 != 0 ? 0 : 1) != 0 ? Long.hashCode(totalRam) * 31 + Long.hashCode(totalStorage)
                : Long.hashCode(totalRam) / 69 >> Long.hashCode(totalStorage);
    }

    @NotNull
    @Override
    public String toString() {
        // The decode keys come from platform calls that return fixed values, and the decoded
        // pieces are interned, so repeated calls share one String instance for each piece.
        int firstKey = TextUtils.indexOf("", "", 0);
        Object[] first = new Object[1];
        decodeChars("", firstKey, first);
        String prefix = ((String) first[0]).intern();
        long totalRam = this.totalRam;
        int secondKey = -16777216 - Color.rgb(0, 0, 0);
        Object[] second = new Object[1];
        decodeChars("", secondKey, second);
        // The pieces are joined in this order: prefix, totalRam, separator, totalStorage.
        String bran = prefix + totalRam + ((String) second[0]).intern() + totalStorage + "";
        int junk = stateA + 9;
        stateB = junk % 128;
        if ((junk % 2 != 0 ? 0 : 1) != 0) {
            try {
                int unused = 20 / 0;
                return bran;
            } catch (Throwable e) {
                throw e;
            }
        }
        return bran;
    }

    // Builds a method name from the key bytes and stores it in results[0].
    private static void decodeBytes(byte lengthKey, int valueKey, byte offsetKey, Object[] results) {
        // The name's bytes come from keyBytes starting at offsetKey + 5, because index is raised
        // before each read.
        int index = offsetKey + 4;
        // The length is 1 - 3 * lengthKey; lengthKey 0 gives one byte, written on the first pass
        // before any key entry is read, so an empty keyBytes is enough.
        int length = 1 - lengthKey * 3;
        byte[] key = keyBytes;
        int value = 112 - valueKey * 3;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int position;
        // When keyBytes is null, the start value is shifted by last; for a one-byte name that
        // shift is zero.
        if (key == null) {
            position = 0;
            value = last + value;
        } else {
            position = 0;
        }
        while (true) {
            index++;
            bytes[position] = (byte) value;
            int nextPosition = position + 1;
            if (position == last) {
                // The String(byte[], int) constructor puts 0 in each char's high byte, so each
                // byte maps to one char in 0..255.
                results[0] = new String(bytes, 0);
                return;
            }
            byte delta = key[index];
            position = nextPosition;
            // Each later byte is the previous value plus the next key entry; the sum is kept as an
            // int and cut to a byte when stored.
            value += delta;
        }
    }

    /**
     * Public and repeatable: each call installs a new empty keyBytes and resets keySeed.
     */
    public static void initKeys() {
        keyBytes = new byte[]{};
        keySeed = 73;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, leave a method that has no
     * throws clause; the RuntimeException return type only lets callers write throw rethrow(...),
     * and nothing is ever returned.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

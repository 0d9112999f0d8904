/*
 * Exposes device facts: the SDK level as text and as an int, the model, the manufacturer, the
 * security patch and one JVM system property. AndroidDeviceInfo reads them from android.os.Build
 * and System.getProperty, and each getter also rewrites the shared static counters callSeed and
 * callCounter modulo 128. getSystemProperty gets its property key from decrypt. decrypt runs a
 * block cipher over int data and calls helper methods found by reflection through ReflectionCache,
 * caching each Method under an int key. decodeName builds the reflected method names from
 * nameBytes, which the static initializer fills through initNameTable before any method can run.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The String getters may return null, while getSdkInt returns a plain int that
 * AndroidDeviceInfo.getSecurityPatch uses to decide whether a patch level can be read.
 */
public abstract interface DeviceInfo
{
    @Nullable
    public abstract String getSdkVersion();
    
    @Nullable
    public abstract String getModel();
    
    public abstract int getSdkInt();
    
    @Nullable
    public abstract String getSecurityPatch();
    
    @Nullable
    public abstract String getSystemProperty();
    
    @Nullable
    public abstract String getManufacturer();

    /**
     * All state here is static, so every instance shares the counters, the key and the name table;
     * the getters keep no per-instance data.
     */
    final class AndroidDeviceInfo implements DeviceInfo {
        /**
         * Byte table that decodeName walks to build names; assigned by initNameTable.
         */
        private static byte[] nameBytes = null;
        private static int nameSeed = 0;
        /**
         * decrypt stores decryptSeed plus a constant, modulo 128, into decryptCounter, which keeps
         * it within 0 to 127.
         */
        private static int decryptCounter;
        private static int decryptSeed;
        /**
         * Each getter reads one of callCounter and callSeed and writes the other, each time as an
         * earlier value plus a constant, modulo 128.
         */
        private static int callCounter;
        private static int callSeed;
        /**
         * Key words for decrypt. They are read twice there: once mapped word by word through a
         * reflected int method into the working key, and once as the source whose mapped words are
         * copied into roundKeys.
         */
        private static int[] cipherKey;

        static {
            // initNameTable runs first, so nameBytes is assigned before decrypt can call
            // decodeName.
            initNameTable();
            decryptCounter = 0;
            decryptSeed = 1;
            callCounter = 0;
            callSeed = 1;
            cipherKey = new int[]{};
        }

        // Decrypts packed string data with a 16-round Feistel cipher keyed by cipherKey.
        private static void decrypt(int[] data, int charCount, Object[] out) {
            // Every Throwable, including the failure rethrown from the decode block, goes through
            // rethrow, so it escapes without a checked-exception declaration.
            try {
                CipherState state = new CipherState();
                char[] block = new char[4];
                // Each int of data yields two 16-bit chars, so the output buffer holds twice as
                // many chars as data has ints.
                char[] chars = new char[data.length * 2];
                int[] key = cipherKey;
                Throwable error;
                decode: {
                    // When a key is present, each word is replaced by the int returned from a
                    // static method found by reflection, and the loop stops at the key's length.
                    if (key != null) {
                        int flow = decryptSeed + 103;
                        decryptCounter = flow % 128;
                        int[] decodedKey;
                        int decodedLength;
                        if (flow % 2 != 0) {
                            decodedLength = key.length;
                            decodedKey = new int[decodedLength];
                        } else {
                            decodedLength = key.length;
                            decodedKey = new int[decodedLength];
                        }
                        for (int index = 0; (index < decodedLength ? 0 : 1) != 1; index++) {
                            int keyWord = key[index];
                            int intValue;
                            try {
                                Object[] arguments = {keyWord};
                                Map methodCache = ReflectionCache.methodCache;
                                // The Method is looked up in ReflectionCache.methodCache first and
                                // is only resolved and stored on a miss, so later calls skip
                                // loadClass and getMethod.
                                Object method = methodCache.get(-420434226);
                                if (method == null) {
                                    Class resolvedClass = (Class) ReflectionCache.loadClass(2999
                                            - View.resolveSizeAndState(0, 0, 0),
                                            (char) (59855 - View.MeasureSpec.getSize(0)),
                                            44 - (byte) KeyEvent.getModifierMetaStateMask());
                                    byte offset = (byte) -1;
                                    byte size = (byte) (offset + 1);
                                    Object[] name = new Object[1];
                                    // decodeName writes the method name into name[0]. getMethod
                                    // then needs a public method taking one int, and it must be
                                    // static because it is invoked with a null receiver.
                                    decodeName(offset, size, (byte) size, name);
                                    method = resolvedClass.getMethod((String) name[0], int.class);
                                    methodCache.put(-420434226, method);
                                }
                                intValue = (Integer) ((Method) method).invoke(null, arguments);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break decode;
                            }
                            decodedKey[index] = intValue;
                        }
                        key = decodedKey;
                    }
                    // roundKeys takes its length from the mapped key, and the copy below fills
                    // exactly that many words.
                    int keyLength = key.length;
                    int[] roundKeys = new int[keyLength];
                    int[] sourceKey = cipherKey;
                    // cipherKey is mapped a second time in the same way, and these mapped words
                    // are what roundKeys actually receives.
                    if ((sourceKey != null ? 0 : 1) != 1) {
                        int sourceLength = sourceKey.length;
                        int[] decodedSource = new int[sourceLength];
                        for (int index = 0; (index < sourceLength ? 44 : 66) == 44; index++) {
                            int keyWord = sourceKey[index];
                            int intValue;
                            try {
                                Object[] arguments = {keyWord};
                                Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(-420434226);
                                if (method == null) {
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    Class resolvedClass = (Class) ReflectionCache.loadClass(3000
                                            - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                            (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 59855),
                                            45 - Color.red(0));
                                    byte offset = (byte) -1;
                                    byte size = (byte) (offset + 1);
                                    Object[] name = new Object[1];
                                    decodeName(offset, size, (byte) size, name);
                                    method = resolvedClass.getMethod((String) name[0], int.class);
                                    methodCache.put(-420434226, method);
                                }
                                intValue = (Integer) ((Method) method).invoke(null, arguments);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break decode;
                            }
                            decodedSource[index] = intValue;
                        }
                        sourceKey = decodedSource;
                    }
                    // Both mapped arrays have cipherKey's length, so copying keyLength words stays
                    // in bounds.
                    System.arraycopy(sourceKey, 0, roundKeys, 0, keyLength);
                    // state.index is the block cursor; it starts at 0, and the loop ends once it
                    // reaches data.length.
                    state.index = 0;
                    blocks: while (true) {
                        int position = state.index;
                        if (position < data.length) {
                            int word = data[position];
                            // A block is two ints, data[position] and data[position + 1], each
                            // split into a high and a low char. For example, 0x00410042 gives
                            // chars 0x0041 and 0x0042 and rebuilds as (0x41 << 16) + 0x42, so data
                            // needs an even length.
                            char highLeft = block[0] = (char) (word >> 16);
                            char lowLeft = block[1] = (char) word;
                            char highRight = block[2] = (char) (data[position + 1] >> 16);
                            position++;
                            char lowRight = block[3] = (char) data[position];
                            state.left = (highLeft << 16) + lowLeft;
                            state.right = (highRight << 16) + lowRight;
                            // roundKeys is transformed before the rounds and again after the block
                            // is written, so each block sees a different schedule.
                            CipherState.transformKey(roundKeys);
                            int round = 0;
                            // Each of the 16 rounds XORs left with roundKeys[round] and passes it
                            // through roundValue. That value goes with the state to a reflected
                            // method, whose result becomes the new right while left takes the old
                            // right.
                            while (round < 16) {
                                int mixed = CipherState.roundValue(state.left ^= roundKeys[round]);
                                int intValue;
                                try {
                                    Object[] arguments = new Object[4];
                                    arguments[3] = state;
                                    arguments[2] = state;
                                    arguments[1] = mixed;
                                    arguments[0] = state;
                                    Map methodCache = ReflectionCache.methodCache;
                                    Object method = methodCache.get(-1131739624);
                                    if (method == null) {
                                        int classId = 141 - TextUtils.lastIndexOf("", '0', 0);
                                        float maxVolume = AudioTrack.getMaxVolume();
                                        method = ((Class) ReflectionCache.loadClass(classId,
                                                (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1),
                                                44 - Drawable.resolveOpacity(0, 0)))
                                                .getMethod("", Object.class, int.class, Object.class, Object.class);
                                        methodCache.put(-1131739624, method);
                                    }
                                    intValue = (Integer) ((Method) method).invoke(null, arguments);
                                } catch (Throwable thrown) {
                                    error = thrown;
                                    break blocks;
                                }
                                state.left = state.right;
                                state.right = intValue;
                                round++;
                                int flow = decryptSeed + 111;
                                decryptCounter = flow % 128;
                                int parity = flow % 2;
                            }
                            // After the rounds the halves swap places and are XORed with
                            // roundKeys[16] and roundKeys[17], so roundKeys must hold at least 18
                            // words.
                            int left = state.left;
                            int right = state.right;
                            int newRight = left ^ roundKeys[16];
                            state.right = newRight;
                            int newLeft = right ^ roundKeys[17];
                            state.left = newLeft;
                            block[0] = (char) (newLeft >>> 16);
                            block[1] = (char) newLeft;
                            block[2] = (char) (newRight >>> 16);
                            block[3] = (char) newRight;
                            CipherState.transformKey(roundKeys);
                            int blockIndex = state.index;
                            // The four chars land at index*2 through index*2+3 of the output,
                            // which places them by the block cursor rather than by the local
                            // position.
                            chars[blockIndex * 2] = block[0];
                            chars[blockIndex * 2 + 1] = block[1];
                            chars[blockIndex * 2 + 2] = block[2];
                            chars[blockIndex * 2 + 3] = block[3];
                            // The loop never changes state.index itself, so moving on to the next
                            // block depends on this reflected call made with the state.
                            try {
                                Object[] arguments = new Object[2];
                                arguments[1] = state;
                                arguments[0] = state;
                                Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(257699308);
                                if (method == null) {
                                    method = ((Class) ReflectionCache.loadClass(72
                                            - KeyEvent.keyCodeFromString(""),
                                            (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 52498),
                                            32 - MotionEvent.axisFromString("")))
                                            .getMethod("", Object.class, Object.class);
                                    methodCache.put(257699308, method);
                                }
                                ((Method) method).invoke(null, arguments);
                                continue;
                            } catch (Throwable thrown) {
                                error = thrown;
                                break;
                            }
                        }
                        // Chars beyond charCount are dropped from the result.
                        out[0] = new String(chars, 0, charCount);
                        return;
                    }
                }
                // Method.invoke wraps a target's exception in InvocationTargetException, so the
                // cause is rethrown when present to surface the original failure.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        @Override
        @Nullable
        public final String getManufacturer() {
            // Moves callCounter from callSeed and then callSeed from callCounter, both modulo 128,
            // around the read of Build.MANUFACTURER.
            int flow = callSeed + 41;
            callCounter = flow % 128;
            if ((flow % 2 != 0 ? 0 : 1) == 1) {
                String manufacturer = Build.MANUFACTURER;
                int nextFlow = callCounter + 23;
                callSeed = nextFlow % 128;
                if ((nextFlow % 2 == 0 ? 9 : 34) != 34) {
                    try {
                        int trap = 92 / 0;
                        return manufacturer;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // The manufacturer is returned exactly as the platform reports it, with no
                // trimming or case change.
                return manufacturer;
            }
            String manufacturer = Build.MANUFACTURER;
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        @Override
        @Nullable
        public final String getSystemProperty() {
            // Updates callCounter from callSeed and later callSeed from callCounter, the same
            // pattern the other getters follow.
            int flow = callSeed + 61;
            callCounter = flow % 128;
            int parity = flow % 2;
            int[] encrypted = {};
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // charCount is 11 minus the sign of the time since boot, so it is 10 whenever that
            // time is positive.
            int charCount = 11 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
            Object[] out = new Object[1];
            decrypt(encrypted, charCount, out);
            // The decrypted key is interned before the lookup, and System.getProperty returns null
            // when no such property is set.
            String property = System.getProperty(((String) out[0]).intern());
            int nextFlow = callCounter + 121;
            callSeed = nextFlow % 128;
            if ((nextFlow % 2 == 0 ? 0 : 1) != 0) {
                return property;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        @Override
        @Nullable
        public final String getSecurityPatch() {
            String str;
            // Build.VERSION.SECURITY_PATCH exists only from API level 23, so older devices get
            // null; the getSdkInt call also moves the shared counters.
            if ((getSdkInt() >= 23 ? 0 : 1) != 0) {
                str = null;
            } else {
                int flow = callCounter + 93;
                callSeed = flow % 128;
                int parity = flow % 2;
                str = Build.VERSION.SECURITY_PATCH;
            }
            // Updates callSeed from callCounter after the patch value is chosen.
            int flow = callCounter + 57;
            callSeed = flow % 128;
            if ((flow % 2 == 0 ? 74 : 62) != 62) {
                try {
                    int trap = 13 / 0;
                    return str;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return str;
        }

        @Override
        @Nullable
        public final String getModel() {
            // Moves callSeed from callCounter and then callCounter from callSeed before
            // Build.MODEL is returned unchanged.
            int flow = callCounter + 75;
            callSeed = flow % 128;
            int parity = flow % 2;
            String model = Build.MODEL;
            int nextFlow = callSeed + 91;
            callCounter = nextFlow % 128;
            if ((nextFlow % 2 != 0 ? 7 : 59) == 59) {
                return model;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        @Override
        public final int getSdkInt() {
            // Reads callSeed once for the first update, then writes callCounter twice from
            // callSeed plus different constants.
            int seed = callSeed;
            int one = 1;
            int flow = seed + 1;
            callCounter = flow % 128;
            int sdkInt;
            if ((flow % 2 != 0 ? 0 : 1) != 1) {
                sdkInt = Build.VERSION.SDK_INT;
                try {
                    int trap = 38 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                // Build.VERSION.SDK_INT is the platform API level, returned as the int result.
                sdkInt = Build.VERSION.SDK_INT;
            }
            int nextFlow = callSeed + 83;
            callCounter = nextFlow % 128;
            if ((nextFlow % 2 == 0 ? 0 : one) != 0) {
                try {
                    int trap = 16 / 0;
                    return sdkInt;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return sdkInt;
        }

        @Override
        @Nullable
        public final String getSdkVersion() {
            int flow = callCounter + 27;
            callSeed = flow % 128;
            int parity = flow % 2;
            // Gives the API level as decimal text; for example, level 33 becomes "33".
            String str = String.valueOf(Build.VERSION.SDK_INT);
            int visibility = callSeed + 25;
            callCounter = visibility % 128;
            if ((visibility % 2 != 0 ? 0 : 1) != 0) {
                return str;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        // Builds a reflective member name from the nameBytes table.
        private static void decodeName(byte offset, short size, short seed, Object[] out) {
            // Reading starts at offset + 4, and the first byte is seed * 3 + 104. Each later byte
            // is the previous one minus the next table entry.
            int position = offset + 4;
            int value = seed * 3 + 104;
            byte[] table = nameBytes;
            // count = size * 4 + 1, so a size of 0 gives one byte, and the method returns before
            // the table is read.
            int count = size * 4 + 1;
            byte[] bytes = new byte[count];
            int written;
            if (table == null) {
                written = 0;
                // With no table, the starting byte becomes count minus the computed start value.
                value = count + -value;
            } else {
                written = 0;
            }
            while (true) {
                bytes[written] = (byte) value;
                written++;
                position++;
                if (written == count) {
                    // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to a
                    // char from 0 to 255.
                    out[0] = new String(bytes, 0);
                    return;
                }
                value += -table[position];
            }
        }

        /**
         * Runs from the static initializer; because it is public, calling it again resets
         * nameBytes and nameSeed.
         */
        public static void initNameTable() {
            nameBytes = new byte[]{};
            nameSeed = 33;
        }

        /**
         * The unchecked cast to T lets any Throwable, checked or not, be thrown without a throws
         * clause. The RuntimeException return type lets callers write throw rethrow(t).
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

/*
 * Builds this exception's message by running a key-stream decode over a data string. `decode`
 * copies the seed and key arrays, adjusts them with a mask and an increment, and then loops once
 * per data character. In each pass, reflected static methods read and update a shared
 * `CipherCounter` to pick key and seed positions and produce a mixed character. That mixed
 * character is written back into the key copy, and the state's value feeds into the output XOR.
 * Reflected methods are resolved once and stored in `ReflectionCache.methodCache`; their names
 * come from `decodeName`, which depends on `keyBytes` being set by `initialize`.
 */
package io.unico.liveness.sdk.exceptions;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import io.unico.internal.CipherCounter;

import java.lang.reflect.Method;
import java.util.Map;
import io.unico.sdk.capture.ReflectionCache;

public final class NoAnalysisException extends RuntimeException {
    private static byte[] keyBytes = null;
    private static int keyOffset = 0;
    private static int rotation;
    private static int nextRotation;
    /**
     * These three constants are never used as stored; each use XORs them with the same 64-bit
     * literal before it goes into the output calculation.
     */
    private static long longKey;
    private static int intKey;
    private static char charKey;

    static {
        // Runs after the field initializers above, so `keyBytes` ends up non-null, which the first
        // reflected lookup needs because it reads `keyBytes.length`.
        initialize();
        rotation = 0;
        nextRotation = 1;
        longKey = 1858022572277248922L;
        intKey = 1832792986;
        charKey = '\u7c40';
    }

    public NoAnalysisException() {
        super(buildMessage());
    }

    private static String buildMessage() {
        // The increment is added to the third key character and the mask is XOR-ed into the first
        // seed character before decoding begins.
        int increment = (ViewConfiguration.getDoubleTapTimeout() >> 16) - 646772339;
        char mask = (char) (TextUtils.indexOf("", '0') + 1);
        Object[] result;
        Object[] message = result = new Object[1];
        decode(increment, "",
                "",
                "\0\0\0\0", mask, result);
        // `result` and `message` refer to the same array, so this reads what `decode` stored.
        return ((String) message[0]).intern();
    }

    /**
     * Decodes an obfuscated string with a rolling key and stores it in result[0].
     */
    private static void decode(int increment, String seed, String data, String key, char mask, Object[] result) {
        try {
            Object keyChars;
            // The key, data and seed strings are each turned into char arrays here; a null one
            // stays null and only fails later, when its length is read.
            if ((key != null ? 0 : 1) != 0) {
                keyChars = key;
            } else {
                int step = rotation + 91;
                nextRotation = step % 128;
                int parity = step % 2;
                keyChars = key.toCharArray();
            }
            char[] keyArray = (char[]) keyChars;
            Object dataChars;
            if ((data != null ? 77 : 32) != 77) {
                dataChars = data;
            } else {
                int step = nextRotation + 47;
                rotation = step % 128;
                if ((step % 2 != 0 ? 0 : 1) == 0) {
                    data.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable thrown) {
                        throw thrown;
                    }
                }
                dataChars = data.toCharArray();
            }
            char[] dataArray = (char[]) dataChars;
            Object seedChars;
            if (seed != null) {
                int step = nextRotation + 121;
                rotation = step % 128;
                if ((step % 2 != 0 ? 0 : 1) == 0) {
                    seed.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable thrown) {
                        throw thrown;
                    }
                }
                seedChars = seed.toCharArray();
            } else {
                seedChars = seed;
            }
            char[] seedArray = (char[]) seedChars;
            // Shared counter state: `index` is the current data position, and `value` is written
            // by a reflected call inside the loop and then read by this method.
            CipherCounter state = new CipherCounter();
            int seedLength = seedArray.length;
            char[] seedCopy = new char[seedLength];
            int keyLength = keyArray.length;
            char[] keyCopy = new char[keyLength];
            // The work is done on copies, so the caller's arrays and strings are left unchanged
            // while `keyCopy` and `seedCopy` are overwritten during the loop.
            System.arraycopy(seedArray, 0, seedCopy, 0, seedLength);
            System.arraycopy(keyArray, 0, keyCopy, 0, keyLength);
            // Requires `key` to have at least three characters; a shorter key throws
            // ArrayIndexOutOfBoundsException before any output is produced.
            if (seedLength > 0) seedCopy[0] ^= mask;
            keyCopy[2] += (char) increment;
            int dataLength = dataArray.length;
            char[] output = new char[dataLength];
            state.index = 0;
            int step = nextRotation + 43;
            rotation = step % 128;
            int parity = step % 2;
            Throwable error;
            while (true) {
                // Ends once every data character has been processed, so data of length n gives
                // exactly n output characters.
                if ((state.index < dataLength ? 51 : 23) != 51) {
                    result[0] = new String(output);
                    return;
                }
                Map cache;
                int keyIndex;
                int seedIndex;
                try {
                    Object[] args = {state};
                    cache = ReflectionCache.methodCache;
                    // Resolved on the first cache miss only; this method and the next each take
                    // the state object and return the key index and the seed index for this step.
                    Object method = cache.get(428235435);
                    if (method == null) {
                        char classKey = (char) TextUtils.indexOf("", "", 0, 0);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        Class type = (Class) ReflectionCache.loadClass(classKey,
                                2248 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                                49 - TextUtils.indexOf("", '0', 0));
                        byte zero = (byte) 0;
                        byte keyBytesLength = (byte) keyBytes.length;
                        Object[] name = new Object[1];
                        decodeName(zero, (byte) zero, keyBytesLength, name);
                        method = type.getMethod((String) name[0], Object.class);
                        cache.put(428235435, method);
                    }
                    keyIndex = (Integer) ((Method) method).invoke(null, args);
                    Object[] secondArgs = {state};
                    Object secondMethod = cache.get(-1711647489);
                    if (secondMethod == null) {
                        char classKey = (char) (Color.green(0) + 43197);
                        int classOffset = 309 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                        long uptimeMillis = SystemClock.uptimeMillis();
                        secondMethod = ((Class) ReflectionCache.loadClass(classKey, classOffset,
                                (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 31))
                                .getMethod("", Object.class);
                        cache.put(-1711647489, secondMethod);
                    }
                    seedIndex = (Integer) ((Method) secondMethod).invoke(null, secondArgs);
                } catch (Throwable thrown) {
                    error = thrown;
                    break;
                }
                // Seed positions cycle through indices 0 to 3, so the seed must hold at least four
                // characters whenever there is data to decode.
                int product = seedCopy[state.index % 4] * 32718;
                char keyChar = keyCopy[keyIndex];
                try {
                    Object[] args = new Object[3];
                    args[2] = (int) keyChar;
                    args[1] = product;
                    args[0] = state;
                    // This call returns nothing that is used; it is made only for its effect on
                    // `state`, which must be updated before `state.value` is read below.
                    Object method = cache.get(-990976189);
                    if (method == null) {
                        char classKey = (char) (46516 - View.resolveSizeAndState(0, 0, 0));
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        float pointLength = PointF.length(0.0F, 0.0F);
                        Class type = (Class) ReflectionCache.loadClass(classKey,
                                (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 2440,
                                38 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1));
                        byte zero = (byte) 0;
                        byte start = (byte) zero;
                        Object[] name = new Object[1];
                        decodeName(zero, start, (byte) (start + 1), name);
                        String methodName = (String) name[0];
                        Class[] parameterTypes = new Class[3];
                        parameterTypes[0] = Object.class;
                        parameterTypes[2] = parameterTypes[1] = int.class;
                        method = type.getMethod(methodName, parameterTypes);
                        cache.put(-990976189, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    error = thrown;
                    break;
                }
                // The mixing method takes two ints: the seed character at the returned seed index
                // times 32718, and the current key character.
                int seedProduct = seedCopy[seedIndex] * 32718;
                char keyValue = keyCopy[keyIndex];
                char mixed;
                try {
                    Object[] args = new Object[2];
                    args[1] = (int) keyValue;
                    args[0] = seedProduct;
                    Object method = cache.get(-472419909);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.loadClass((char) (39440
                                - (ViewConfiguration.getFadingEdgeLength() >> 16)),
                                2035 - TextUtils.getTrimmedLength(""), TextUtils.indexOf("", '0') + 36);
                        byte zero = (byte) 0;
                        byte start = (byte) zero;
                        Object[] name = new Object[1];
                        decodeName(zero, start, (byte) start, name);
                        String methodName = (String) name[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = type.getMethod(methodName, parameterTypes);
                        cache.put(-472419909, method);
                    }
                    mixed = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    error = thrown;
                    break;
                }
                // Feeding the mixed character back into the key copy makes each output character
                // depend on every step before it.
                keyCopy[seedIndex] = mixed;
                // The seed slot takes the value the state-updating call left behind, and the same
                // value becomes this step's XOR input.
                char current = seedCopy[seedIndex] = state.value;
                int position = state.index;
                // The output character is the state value XOR the data character XOR the three
                // unmasked constants, narrowed to 16 bits.
                long combined = current ^ dataArray[position] ^ (longKey ^ 0x19c905af6d3e339aL);
                output[position] = (char) (int) ((int) (intKey ^ 0x19c905af6d3e339aL) ^ combined
                        ^ (char) (int) (charKey ^ 0x19c905af6d3e339aL));
                state.index = position + 1;
            }
            // Reflection wraps exceptions raised by the target method, so the underlying cause is
            // rethrown when there is one.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rebuilds a reflective method name from the key bytes and stores it in result[0].
     */
    private static void decodeName(int lengthSeed, short start, byte valueSeed, Object[] result) {
        // Parameters set the read start and the first byte value: for example, a `start` of 0 with
        // a `valueSeed` of 1 begins at key index 4 with a value of 116 - 2 = 114.
        int keyIndex = start * 3 + 4;
        byte[] key = keyBytes;
        int value = 116 - valueSeed * 2;
        // Every caller passes 0, so the name is one byte long and the loop returns before it reads
        // `key`.
        int length = 1 - lengthSeed * 4;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int index;
        // Without a key array, the read position moves one step forward and the start value is
        // lowered by `last`, which is 0 for a one-byte name.
        if (key == null) {
            keyIndex++;
            index = 0;
            value = -last + value;
        } else {
            index = 0;
        }
        while (true) {
            bytes[index] = (byte) value;
            if (index == last) {
                result[0] = new String(bytes, 0);
                return;
            }
            byte keyByte = key[keyIndex];
            index++;
            keyIndex++;
            value = -keyByte + value;
        }
    }

    public static void initialize() {
        // Must run before `decode`, because the first reflected lookup reads `keyBytes.length`.
        keyBytes = new byte[]{};
        keyOffset = 158;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so any Throwable, checked ones included, reaches the
        // caller unchanged.
        throw (T) thrown;
    }
}

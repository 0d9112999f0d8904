/*
 * Declares two ways to turn a failure into text. resolve maps an error code, with optional message
 * and description, to a nullable string, and process maps raw response bytes with an optional
 * adapter and exception handler. DefaultImpls supplies static helpers: dispatch nulls the
 * arguments picked by a bit mask and then calls process on the given handler, or builds a message
 * through decodeString and throws when a marker is passed. decodeString and decodeName share
 * static tables and counters that the static initializer sets up before any call.
 */
package io.unico.sdk.capture;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResponseHandler {
    @Nullable
    String resolve(@NotNull String errorCode, @Nullable String errorMessage, @Nullable String errorDescription);
    @Nullable
    String process(@NotNull byte[] response, @Nullable ErrorResponseAdapter errorResponseAdapter, @Nullable ExceptionHandler exceptionHandler);

    /**
     * All fields are static, so every handler and every thread shares the same counters and the
     * same decodeTable.
     */
    final class DefaultImpls {
        private static byte[] decodeTable = null;
        private static int decodeSeed = 0;
        private static int flowIndex;
        private static int flowSeed;
        /**
         * dispatchCounter and dispatchState are stepped on each dispatch and kept in 0..127 by
         * modulo; starting from dispatchState 1 with both mask bits set, dispatchCounter goes 70
         * then 94, and dispatchState becomes 151 % 128 = 23.
         */
        private static int dispatchCounter;
        private static int dispatchState;
        private static long cipherKey;
        static {
            initTables();
            flowIndex = 0;
            flowSeed = 1;
            dispatchCounter = 0;
            dispatchState = 1;
            // cipherKey is used twice: XORed with a second constant to form the unpack key, and
            // passed unchanged as the third argument of each per-character call.
            cipherKey = -6103170489038763992L;
        }

        // Bits 2 and 4 of the mask replace the adapter and the handler with their defaults;
        // a non-null marker stands for an unsupported super call.
        public static String dispatch(ResponseHandler handler, byte[] response, ErrorResponseAdapter errorResponseAdapter, ExceptionHandler exceptionHandler, int mask, Object marker) {
            // The counters are stepped from a local copy; only the bit-4 branch writes
            // dispatchState back.
            int state = dispatchState;
            int step = state + 69;
            dispatchCounter = step % 128;
            int parity = step % 2;
            if (marker == null) {
                // With bit 2 set the caller's adapter is discarded, so process receives null for
                // it whatever was passed.
                if ((mask & 2) != 0) {
                    state += 93;
                    dispatchCounter = state % 128;
                    if (state % 2 != 0) {
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    errorResponseAdapter = null;
                }
                // The 64/72 choice is only a test of bit 4; 64 means the bit is set.
                if (((mask & 4) != 0 ? 64 : 72) == 64) {
                    int next = dispatchCounter + 57;
                    dispatchState = next % 128;
                    if ((next % 2 == 0 ? 23 : 45) != 45) {
                        try {
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    exceptionHandler = null;
                }
                // With neither bit set the caller's adapter and handler reach process unchanged.
                return handler.process(response, errorResponseAdapter, exceptionHandler);
            }
            // makeMeasureSpec(0, 0) packs size 0 with mode 0 and returns 0, so length is 1.
            int length = View.MeasureSpec.makeMeasureSpec(0, 0) + 1;
            Object[] result = new Object[1];
            decodeString("", length, result);
            // The message is interned, and this path is reached only when marker is non-null, so
            // process is never called here.
            String message = ((String) result[0]).intern();
            throw new UnsupportedOperationException(message);
        }

        // Decodes an obfuscated string, running each character through reflectively loaded cipher steps.
        private static void decodeString(String encoded, int length, Object[] out) {
            // Any throwable from the unpack or the reflective calls ends up in the outer catch and
            // is rethrown unchecked.
            try {
                Object source;
                if (encoded != null) {
                    int step = flowSeed + 71;
                    flowIndex = step % 128;
                    int parity = step % 2;
                    source = encoded.toCharArray();
                } else {
                    source = encoded;
                }
                char[] chars = (char[]) source;
                CipherState state = new CipherState();
                char[] decoded = CipherState.unpack(cipherKey ^ 0x9e339bfded3e5b77L, chars, length);
                // The first four unpacked characters form a repeating XOR mask and are left out of
                // the output, so the walk starts at index 4.
                state.index = 4;
                int step = flowSeed + 63;
                flowIndex = step % 128;
                int parity = step % 2;
                Throwable error;
                while (true) {
                    int position = state.index;
                    // The walk stops once index reaches the end of the array; output is every
                    // character from index 4 on.
                    if ((position < decoded.length ? 34 : 51) != 34) {
                        out[0] = new String(decoded, 4, decoded.length - 4);
                        return;
                    }
                    int loopStep = flowSeed + 35;
                    flowIndex = loopStep % 128;
                    int loopParity = loopStep % 2;
                    // relative is the position within the output, 0 for the first kept character,
                    // and is stored in state before the per-character call.
                    int relative = state.offset = position - 4;
                    // Each character is XORed with one of the four mask characters; position 5
                    // uses decoded[1], position 8 uses decoded[0].
                    long mixed = decoded[position] ^ decoded[position % 4];
                    long relativeValue = relative;
                    long key = cipherKey;
                    Map methodCache;
                    char charValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = key;
                        args[1] = relativeValue;
                        args[0] = mixed;
                        methodCache = ReflectionCache.cache;
                        // Methods are cached in the shared ReflectionCache under fixed integer
                        // keys, so class loading and name lookup happen only on the first call.
                        Object method = methodCache.get(1091062713);
                        if (method == null) {
                            // resolveOpacity(0, 0) returns 0 and getPackedPositionType(0L) returns
                            // 0, so these arguments are 3162 and 0; uptime is positive, so the
                            // third is 37.
                            int classId = 3162 - Drawable.resolveOpacity(0, 0);
                            char classKey = (char) ExpandableListView.getPackedPositionType(0L);
                            long uptimeMillis = SystemClock.uptimeMillis();
                            Class owner = (Class) ReflectionCache.loadClass(classId, classKey,
                                    38 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
                            byte zero = (byte) 0;
                            byte zeroCopy = (byte) zero;
                            Object[] nameOut = new Object[1];
                            decodeName(zero, zeroCopy, (byte) (zeroCopy - 1), nameOut);
                            String methodName = (String) nameOut[0];
                            Class[] parameterTypes = new Class[3];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            method = owner.getMethod(methodName, parameterTypes);
                            methodCache.put(1091062713, method);
                        }
                        // The result is unboxed from Character; a failure in lookup or invoke is
                        // caught and stops the walk.
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable caught) {
                        error = caught;
                        break;
                    }
                    // The result is written back in place, so the final String is built from the
                    // same array.
                    decoded[position] = charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = methodCache.get(27327316);
                        if (method == null) {
                            // Tap timeout and scroll-bar fade duration are below 65536, so both
                            // shifts give 0, and indexOf on an empty string returns -1, giving
                            // 3354, char 0 and 54.
                            method = ((Class) ReflectionCache.loadClass(3354
                                    - (ViewConfiguration.getTapTimeout() >> 16),
                                    (char) (-1 - TextUtils.indexOf("", '0', 0, 0)),
                                    (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 54))
                                    .getMethod("", Object.class, Object.class);
                            methodCache.put(27327316, method);
                        }
                        ((Method) method).invoke(null, args);
                        // Nothing in this method moves state.index, so the loop relies on this
                        // second call to advance it.
                        continue;
                    } catch (Throwable caught) {
                        error = caught;
                    }
                    break;
                }
                // Method.invoke wraps exceptions from the target in InvocationTargetException, so
                // the cause is rethrown to surface the original error.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        // Builds a method name from the decode table.
        private static void decodeName(byte count, int start, short offset, Object[] out) {
            // With count 0, length is 1, so the loop writes a single byte and returns before
            // reading the table; larger counts read table entries from offset + 5 onward.
            byte[] table = decodeTable;
            int tableIndex = offset + 4;
            int length = 1 - count * 3;
            int value = start * 3 + 106;
            byte[] bytes = new byte[length];
            int written;
            if (table == null) {
                value = length + -tableIndex;
                written = 0;
            } else {
                written = 0;
            }
            while (true) {
                int nextWritten = written + 1;
                bytes[written] = (byte) value;
                if (nextWritten == length) {
                    out[0] = new String(bytes, 0);
                    return;
                }
                tableIndex++;
                // Each later byte is the running value minus the next table entry, so bytes depend
                // on every earlier entry.
                value += -table[tableIndex];
                written = nextWritten;
            }
        }

        /**
         * Called from the static initializer before the counters and cipherKey are assigned, so
         * decodeTable is non-null before any decode.
         */
        public static void initTables() {
            decodeTable = new byte[]{};
            decodeSeed = 123;
        }

        /**
         * The cast to T is erased, so any Throwable, checked or not, is thrown without being
         * declared; the RuntimeException return type lets callers write throw rethrow(x).
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

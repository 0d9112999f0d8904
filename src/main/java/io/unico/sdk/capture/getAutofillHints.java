/*
 * Defines a one-method mapper from a nullable P to an R, plus a static holder of helpers. The
 * public helper either forwards a call to a mapper, passing null instead of the argument when bit
 * 0 of a mask is set, or, when its marker is non-null, builds a message with decodeString and
 * throws UnsupportedOperationException. decodeString gets its length and first character from
 * helper methods found by reflection. It caches them in ReflectionCache.valueOf, builds their
 * names through decodeMethodName, then chains the remaining characters from a byte or short table.
 * All state is static and shared, and the initializer sets the tables before any helper runs.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Implementations receive an input that may be null and return R.
 */
public interface getAutofillHints<P, R> {
    R onUserClosedCameraManually(@Nullable P input);

    /**
     * Static-only holder: every field is static, so all callers share the tables, keys and
     * counters set in the initializer below.
     */
    final class onUserClosedCameraManually {
        private static byte[] nameTable = null;
        private static int nameTableKey = 0;
        /**
         * Short table that supplies lengths and characters whenever the byte table field is null.
         */
        private static short[] onUserClosedCameraManually;
        /**
         * branchCounter and branchSeed are only stepped modulo 128 by decodeString and never feed
         * into the text it builds.
         */
        private static int branchCounter;
        private static int branchSeed;
        /**
         * The helper below stores its counter here; its parity decides whether that helper returns
         * or throws.
         */
        private static int onRequestPermissionsResult;
        private static int startdefault;
        private static int AcessoBioListener;
        private static int onErrorAcessoBio;
        private static int onSystemClosedCameraTimeoutSession;
        /**
         * Byte table checked first: when it is non-null, lengths and characters come from it
         * instead of the short table.
         */
        private static byte[] onSystemChangedTypeCameraTimeoutFaceInference;

        static {
            // Must run first, because decodeMethodName reads nameTable and expects it to be
            // non-null.
            initNameTable();
            branchCounter = 0;
            branchSeed = 1;
            onRequestPermissionsResult = 0;
            startdefault = 1;
            AcessoBioListener = -1627560238;
            onErrorAcessoBio = -1189379337;
            onSystemClosedCameraTimeoutSession = 2130237530;
            onSystemChangedTypeCameraTimeoutFaceInference = new byte[]{};
        }

        // Decodes an obfuscated string into result[0], resolving its helper methods reflectively.
        private static void decodeString(int key, byte mask, int start, short delta, int lengthKey, Object[] result) {
            try {
                getLongitude state = new getLongitude();
                StringBuilder builder = new StringBuilder();
                int errorKey = onErrorAcessoBio;
                Throwable failure;
                // Every reflective failure leaves this labelled block with failure set and skips
                // the result assignment; normal completion returns from inside it.
                failed: {
                    int length;
                    try {
                        Object[] args = new Object[2];
                        args[1] = errorKey;
                        args[0] = lengthKey;
                        // Methods are cached by integer key, so class lookup, name building and
                        // getMethod happen only on the first call for each key.
                        Map methodCache = ReflectionCache.valueOf;
                        Object method = methodCache.get(-1125839853);
                        if (method == null) {
                            Class type = (Class) ReflectionCache.onUserClosedCameraManually(778 - View.resolveSize(0, 0),
                                    (char) (ViewConfiguration.getLongPressTimeout() >> 16), Color.alpha(0) + 66);
                            byte nameKey = (byte) 0;
                            byte nameShift = (byte) nameKey;
                            Object[] name = new Object[1];
                            decodeMethodName(nameKey, nameShift, (byte) nameShift, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[1] = parameterTypes[0] = int.class;
                            method = type.getMethod(methodName, parameterTypes);
                            methodCache.put(-1125839853, method);
                        }
                        // Static method, so the receiver is null; the boxed Integer result is
                        // unboxed into length.
                        length = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        failure = t;
                        break failed;
                    }
                    int lengthFromTable;
                    // lengthFromTable records the -1 case; it also adds one to the read position
                    // computed further down.
                    if (length == -1) {
                        lengthFromTable = 1;
                    } else {
                        lengthFromTable = 0;
                    }
                    // A length of -1 means the real length is stored in one of the tables
                    if ((lengthFromTable != 0 ? 0 : 1) == 0) {
                        byte[] table = onSystemChangedTypeCameraTimeoutFaceInference;
                        if (table != null) {
                            // Counter steps here and in the other branches change only the two
                            // branch counters, not the decoded text.
                            int counter = branchSeed + 3;
                            branchCounter = counter % 128;
                            int parity = counter % 2;
                            int tableLength = table.length;
                            byte[] decoded = new byte[tableLength];
                            // Each byte of a fresh copy is passed through a cached one-argument
                            // reflective helper; the field itself is left unchanged.
                            for (int index = 0; index < tableLength; index++) {
                                byte value = table[index];
                                byte decodedValue;
                                try {
                                    Object[] args = {(int) value};
                                    Map methodCache = ReflectionCache.valueOf;
                                    Object method = methodCache.get(1596591555);
                                    if (method == null) {
                                        int classKey = 1929 - TextUtils.indexOf("", "");
                                        float minVolume = AudioTrack.getMinVolume();
                                        Class type = (Class) ReflectionCache.onUserClosedCameraManually(classKey,
                                                (char) (53091 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)),
                                                40 - (ViewConfiguration.getJumpTapTimeout() >> 16));
                                        byte nameKey = (byte) 0;
                                        byte nameShift = (byte) nameKey;
                                        Object[] name = new Object[1];
                                        decodeMethodName(nameKey, nameShift, (byte) (nameShift | 0x37), name);
                                        method = type.getMethod((String) name[0], int.class);
                                        methodCache.put(1596591555, method);
                                    }
                                    decodedValue = (Byte) ((Method) method).invoke(null, args);
                                } catch (Throwable t) {
                                    failure = t;
                                    break failed;
                                }
                                decoded[index] = decodedValue;
                            }
                            table = decoded;
                        }
                        // A null table means the short table gives the length, read at start plus
                        // a key offset; otherwise a helper maps start to an index into the byte
                        // table.
                        if ((table != null ? 76 : 63) != 76) {
                            // Table entries and key offsets are XORed with the same long constant
                            // and narrowed to int before use, as in every table read below.
                            length = (short) ((short) (int) (onUserClosedCameraManually[start
                                    + (int) (AcessoBioListener ^ 0x4d8aeaa8b91b82eeL)] ^ 0x4d8aeaa8b91b82eeL)
                                    + (int) (onErrorAcessoBio ^ 0x4d8aeaa8b91b82eeL));
                        } else {
                            int counter = branchCounter + 113;
                            branchSeed = counter % 128;
                            int parity = counter % 2;
                            byte[] source = onSystemChangedTypeCameraTimeoutFaceInference;
                            int listenerKey = AcessoBioListener;
                            int tableIndex;
                            try {
                                Object[] args = new Object[2];
                                args[1] = listenerKey;
                                args[0] = start;
                                Map methodCache = ReflectionCache.valueOf;
                                Object method = methodCache.get(-1125839853);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.onUserClosedCameraManually(778
                                            - (ViewConfiguration.getTapTimeout() >> 16),
                                            (char) (ViewConfiguration.getPressedStateDuration() >> 16),
                                            66 - ExpandableListView.getPackedPositionType(0L));
                                    byte nameKey = (byte) 0;
                                    byte nameShift = (byte) nameKey;
                                    Object[] name = new Object[1];
                                    decodeMethodName(nameKey, nameShift, (byte) nameShift, name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = type.getMethod(methodName, parameterTypes);
                                    methodCache.put(-1125839853, method);
                                }
                                tableIndex = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break failed;
                            }
                            // The sum is narrowed to byte, so a value over 127 wraps negative and
                            // the result ends up empty.
                            length = (byte) ((byte) (int) (source[tableIndex]
                                    ^ 0x4d8aeaa8b91b82eeL) + (int) (onErrorAcessoBio ^ 0x4d8aeaa8b91b82eeL));
                        }
                    }
                    // Only a positive length produces text; zero or a negative value falls through
                    // to an empty string.
                    if ((length > 0 ? 3 : 54) != 54) {
                        // The read position comes from start and length, plus one when the length
                        // came from a table; the loop reads there and decrements.
                        state.onSystemChangedTypeCameraTimeoutFaceInference = start + length - 2
                                + (int) (AcessoBioListener ^ 0x4d8aeaa8b91b82eeL) + ((lengthFromTable != 0 ? 1 : 0) != 1 ? 0 : 1);
                        int sessionKey = onSystemClosedCameraTimeoutSession;
                        Object target;
                        try {
                            Object[] args = new Object[4];
                            args[3] = builder;
                            args[2] = sessionKey;
                            args[1] = key;
                            args[0] = state;
                            Map methodCache = ReflectionCache.valueOf;
                            Object method = methodCache.get(1493736226);
                            if (method == null) {
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                Class type = (Class) ReflectionCache.onUserClosedCameraManually(1034
                                        - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                                        (char) (TextUtils.indexOf("", "", 0) + 35043),
                                        View.resolveSizeAndState(0, 0, 0) + 60);
                                byte nameKey = (byte) 0;
                                byte nameShift = (byte) nameKey;
                                Object[] name = new Object[1];
                                decodeMethodName(nameKey, nameShift, (byte) (nameShift | 0x35), name);
                                String methodName = (String) name[0];
                                Class[] parameterTypes = new Class[4];
                                parameterTypes[0] = Object.class;
                                parameterTypes[2] = parameterTypes[1] = int.class;
                                parameterTypes[3] = Object.class;
                                method = type.getMethod(methodName, parameterTypes);
                                methodCache.put(1493736226, method);
                            }
                            // Receives the state and builder; the returned object is cast to
                            // StringBuilder and gets state.onErrorAcessoBio as the first
                            // character.
                            target = ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break failed;
                        }
                        ((StringBuilder) target).append(state.onErrorAcessoBio);
                        // The first character becomes the previous value that the next character
                        // is added to.
                        state.onSystemClosedCameraTimeoutSession = state.onErrorAcessoBio;
                        byte[] table = onSystemChangedTypeCameraTimeoutFaceInference;
                        if (table != null) {
                            int tableLength = table.length;
                            byte[] decoded = new byte[tableLength];
                            for (int index = 0; index < tableLength; index++) {
                                decoded[index] = (byte) (int) (table[index]
                                        ^ 0x4d8aeaa8b91b82eeL);
                            }
                            table = decoded;
                        }
                        // The decoded copy only sets this flag; the loop reads the field directly
                        // and applies the XOR itself.
                        int useByteTable = table != null ? 1 : 0;
                        // Starts at 1 because the first character has already been appended.
                        state.onUserClosedCameraManually = 1;
                        // Each character is derived from the previous one and the next table entry
                        while (state.onUserClosedCameraManually < length) {
                            if ((useByteTable != 0 ? 23 : 3) != 3) {
                                // Post-decrement: entries are used from the read position toward
                                // lower indices, one per character.
                                byte value = (byte) (int) (onSystemChangedTypeCameraTimeoutFaceInference[state.onSystemChangedTypeCameraTimeoutFaceInference--]
                                        ^ 0x4d8aeaa8b91b82eeL);
                                // (value + delta) is narrowed to byte before the XOR with mask,
                                // then added to the previous char. For example, previous 100,
                                // value 100 and delta 63 give 163, which narrows to -93; with mask
                                // 0 the char is 100 - 93 = 7.
                                state.onErrorAcessoBio = (char) (state.onSystemClosedCameraTimeoutSession
                                        + ((byte) (value + delta) ^ mask));
                            } else {
                                short value = (short) (int) (onUserClosedCameraManually[state.onSystemChangedTypeCameraTimeoutFaceInference--]
                                        ^ 0x4d8aeaa8b91b82eeL);
                                // Same rule, but narrowed to short, so sums up to 32767 keep their
                                // sign.
                                state.onErrorAcessoBio = (char) (state.onSystemClosedCameraTimeoutSession
                                        + ((short) (value + delta) ^ mask));
                                int counter = branchSeed + 9;
                                branchCounter = counter % 128;
                                int parity = counter % 2;
                            }
                            builder.append(state.onErrorAcessoBio);
                            state.onSystemClosedCameraTimeoutSession = state.onErrorAcessoBio;
                            state.onUserClosedCameraManually++;
                        }
                    }
                    result[0] = builder.toString();
                    return;
                }
                // Method.invoke wraps exceptions from the target in InvocationTargetException;
                // getCause unwraps them so the target's own exception propagates.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            } catch (Throwable undeclared) {
                // Throwables from the try block, including unwrapped causes, arrive here and leave
                // unchanged through rethrow, even if checked.
                throw rethrow(undeclared);
            }
        }

        /**
         * With marker null the call is forwarded to hints; otherwise a message is decoded and
         * thrown. Trace from fresh state with bit 0 set: counter 45 sets startdefault to 45, and
         * next becomes 70. 70 is stored in onRequestPermissionsResult and is even, so there is no
         * throw and argument becomes null. Then 70 + 123 = 193 is odd, so the value is returned.
         */
        public static Object onSystemClosedCameraTimeoutSession(getAutofillHints hints, Object argument, int defaultsMask, Object marker) {
            int counter = onRequestPermissionsResult + 45;
            int next = counter % 128;
            startdefault = next;
            int parity = counter % 2;
            int flag = 1;
            if (marker == null) {
                if (((defaultsMask & 1) == 0 ? 0 : flag) != 0) {
                    next += 25;
                    onRequestPermissionsResult = next % 128;
                    if ((next % 2 != 0 ? 88 : 5) != 5) {
                        try {
                            // throw null raises NullPointerException; this runs only when the
                            // updated counter is odd.
                            throw null;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    argument = null;
                }
                Object value = hints.onUserClosedCameraManually(argument);
                int nextCounter = onRequestPermissionsResult + 123;
                startdefault = nextCounter % 128;
                if (nextCounter % 2 != 0) {
                    return value;
                }
                try {
                    // Reached when the second counter is even: the value is dropped and a
                    // NullPointerException is thrown instead.
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // The decode arguments are built from platform calls; the decoded text is interned and
            // becomes the exception message.
            int key = KeyEvent.normalizeMetaState(0) + 941401503;
            byte mask = (byte) (KeyEvent.keyCodeFromString("") - 51);
            int start = -669443132 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
            short delta = (short) (TextUtils.indexOf("", "") + 63);
            int lengthKey = View.combineMeasuredStates(0, 0) - 26;
            Object[] message;
            Object[] result = message = new Object[1];
            decodeString(key, mask, start, delta, lengthKey, message);
            String text = ((String) result[0]).intern();
            throw new UnsupportedOperationException(text);
        }

        // Builds a method name from the name table into result[0].
        private static void decodeMethodName(short offsetKey, short lengthKey, byte base, Object[] result) {
            int length = 1 - lengthKey * 3;
            byte[] table = nameTable;
            int value = 120 - base;
            int position = offsetKey * 2 + 4;
            byte[] chars = new byte[length];
            int last = length - 1;
            int index;
            if (table == null) {
                int nextPosition = position;
                nextPosition++;
                index = 0;
                value = position + value;
                position = nextPosition;
            } else {
                index = 0;
            }
            while (true) {
                chars[index] = (byte) value;
                int nextIndex = index + 1;
                if (index == last) {
                    // String(byte[], int) uses 0 as the high byte, so each byte becomes one char
                    // of value byte & 0xFF.
                    result[0] = new String(chars, 0);
                    return;
                }
                byte step = table[position];
                position++;
                index = nextIndex;
                value = step + value;
            }
        }

        /**
         * Makes nameTable non-null; the static initializer calls it before any other member runs.
         */
        public static void initNameTable() {
            nameTable = new byte[]{};
            nameTableKey = 14;
        }

        // Throws any throwable without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

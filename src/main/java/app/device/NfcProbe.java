/*
 * Determines at construction whether the device has a default NFC adapter and keeps the answer for
 * isNfcAvailable. The constructor calls detectNfc, which asks decryptString to build a system
 * service name from the static encodedChars table, then queries that service as an NfcManager.
 * decryptString and lookupChar reach their per-character helpers through reflection and store each
 * resolved Method in ReflectionCache.methodCache under a fixed integer key, so later calls skip
 * the lookup. Helper method names come from decodeBytes, which reads stringData, so the static
 * initializer must fill that table before any decoding runs.
 */
package app.device;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioTrack;
import android.nfc.NfcManager;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;
import io.unico.sdk.capture.ReflectionCache;

public class NfcProbe {
    /**
     * Read by decodeBytes and by decryptString, which uses its length and first byte as seeds; it
     * stays null until initTables runs, and decodeBytes has a separate branch for that null case.
     */
    public static byte[] stringData = null;
    public static int tableSeed;
    // control-flow counters
    public static int decodeState;
    public static int decodeNext;
    /**
     * detectNfc and isNfcAvailable write these two counters, each reduced modulo 128, so they stay
     * in 0..127.
     */
    public static int flowState;
    public static int flowNext;
    /**
     * Source characters for decryptString; each one is passed to a reflective helper rather than
     * being used directly.
     */
    public static char[] encodedChars;
    /**
     * Passed unchanged to the per-character helper together with the character's value, its index
     * and the caller's key.
     */
    public static long decodeKey;
    /**
     * Set only by detectNfc; it is true only when the adapter lookup returned non-null.
     */
    public boolean flagNfc;
    public Context context;

    static {
        // Must come first: resolving helper names in decryptString calls decodeBytes, which reads
        // stringData.length and stringData[0].
        initTables();
        decodeState = 0;
        decodeNext = 1;
        flowState = 0;
        flowNext = 1;
        encodedChars = new char[]{'\u03aa', '\ua81b', '\u54d5'};
        decodeKey = 6305276258870514792L;
    }

    public NfcProbe(Context context) {
        this.context = context;
        // Detection runs once per instance, so isNfcAvailable reports the state at construction
        // and never sees later changes.
        detectNfc();
    }

    // Decodes sz chars of encodedChars starting at addr; reflective helpers are cached in ReflectionCache.methodCache
    public static void decryptString(int addr, int sz, char key, Object[] out) {
        // Any Throwable, checked or not, leaves through rethrow, so callers need no throws clause.
        try {
            // state.index is the loop counter shared by both passes; neither loop increments it
            // itself, so progress depends on the reflective helper called after each step.
            LoopState state = new LoopState();
            long[] values = new long[sz];
            state.index = 0;
            while (true) {
                int index = state.index;
                Throwable failure;
                decode: {
                    // While index is below sz the else branch decodes one character into values;
                    // once it reaches sz, the second pass resets the index and narrows each long
                    // to a char. With sz 0 both passes end at once and out[0] becomes an empty
                    // string.
                    if ((index < sz ? 97 : 79) == 79) {
                        char[] chars = new char[sz];
                        state.index = 0;
                        while (true) {
                            int position = state.index;
                            if ((position < sz ? 48 : 46) != 48) {
                                out[0] = new String(chars);
                                return;
                            }
                            int flow = decodeNext + 57;
                            decodeState = flow % 128;
                            if (flow % 2 != 0) {
                                chars[position] = (char) (int) values[position];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = state;
                                    args[0] = state;
                                    Map map = ReflectionCache.methodCache;
                                    Object method = map.get(-1263962631);
                                    if (method == null) {
                                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                        method = ((Class) ReflectionCache.resolveClass(12 - (globalActionKeyTimeout < 0L
                                                ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                                                (char) (TextUtils.getOffsetAfter("", 0) + 62073),
                                                1491 - AndroidCharacter.getMirror('0')))
                                                .getMethod("d", Object.class, Object.class);
                                        map.put(-1263962631, method);
                                    }
                                    ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break;
                                }
                                try {
                                    throw null;
                                } catch (Throwable thrown) {
                                    throw thrown;
                                }
                            }
                            // Narrowing keeps only the low 16 bits of the decoded long; for
                            // example 0x10041 becomes 65601 as an int and then the char 0x0041.
                            chars[position] = (char) (int) values[position];
                            // the reflective helper advances state.index
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map map = ReflectionCache.methodCache;
                                Object method = map.get(-1263962631);
                                if (method == null) {
                                    // The class arguments depend on the sign of a
                                    // ViewConfiguration or AudioTrack value, mapped to -1, 0 or 1
                                    // before it is subtracted.
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    int classSeed = 12 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                                    char classKey = (char) (62073 - View.MeasureSpec.getMode(0));
                                    float minVolume = AudioTrack.getMinVolume();
                                    method = ((Class) ReflectionCache.resolveClass(classSeed, classKey,
                                            1443 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)))
                                            .getMethod("d", Object.class, Object.class);
                                    map.put(-1263962631, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break;
                            }
                        }
                    } else {
                        int flow = decodeNext + 93;
                        decodeState = flow % 128;
                        int parity = flow % 2;
                        // Reads index addr + index, so addr + sz must not exceed the three entries
                        // of encodedChars, otherwise the array access throws.
                        char encoded = NfcProbe.encodedChars[addr + index];
                        Map map;
                        long charValue;
                        try {
                            // The char is widened to int and passed to a helper taking int; its
                            // Long result becomes charValue.
                            Object[] args = {(int) encoded};
                            map = ReflectionCache.methodCache;
                            Object method = map.get(-1300564195);
                            if (method == null) {
                                int classSeed = TextUtils.lastIndexOf("", '0', 0) + 11;
                                char classKey = (char) (-1 - TextUtils.indexOf("", '0'));
                                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                Class type = (Class) ReflectionCache.resolveClass(classSeed, classKey,
                                        2036 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1));
                                byte zero = (byte) 0;
                                // With offset and length seeds of zero, decodeBytes returns a
                                // one-character name derived from this seed.
                                byte valueSeed = (byte) NfcProbe.stringData.length;
                                Object[] name = new Object[1];
                                decodeBytes(zero, (byte) zero, valueSeed, name);
                                method = type.getMethod((String) name[0], int.class);
                                map.put(-1300564195, method);
                            }
                            charValue = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            // break decode skips to the shared handler after the block, which
                            // prefers the wrapped cause, so an InvocationTargetException surfaces
                            // as the helper's own exception.
                            break decode;
                        }
                        long indexValue = state.index;
                        long keyValue = NfcProbe.decodeKey;
                        long decoded;
                        try {
                            // The argument order matches the long, long, long, int signature
                            // looked up below: value, index, decodeKey, key.
                            Object[] args = new Object[4];
                            args[3] = (int) key;
                            args[2] = keyValue;
                            args[1] = indexValue;
                            args[0] = charValue;
                            Object method = map.get(5330223);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.resolveClass(11
                                        - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                                        (char) (TextUtils.indexOf("", '0', 0) + 7614), 1840 - Color.argb(0, 0, 0, 0));
                                byte zero = (byte) 0;
                                // This seed is stringData[0] rather than the length, so the name
                                // built here differs from the one above: 110 - 3*3 versus 110 -
                                // 4*3.
                                byte valueSeed = (byte) NfcProbe.stringData[0];
                                Object[] name = new Object[1];
                                decodeBytes(zero, (byte) zero, valueSeed, name);
                                String methodName = (String) name[0];
                                Class[] parameterTypes = new Class[4];
                                Class<Long> longType = long.class;
                                parameterTypes[0] = longType;
                                parameterTypes[1] = longType;
                                parameterTypes[2] = longType;
                                parameterTypes[3] = int.class;
                                method = type.getMethod(methodName, parameterTypes);
                                map.put(5330223, method);
                            }
                            decoded = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break decode;
                        }
                        // index was read before the helper call below advances state.index, so the
                        // result lands in this character's slot.
                        values[index] = decoded;
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Object method = map.get(-1263962631);
                            if (method == null) {
                                method = ((Class) ReflectionCache.resolveClass(10 - TextUtils.lastIndexOf("", '0', 0),
                                        (char) (62073 - (KeyEvent.getMaxKeyCode() >> 16)),
                                        TextUtils.getOffsetAfter("", 0) + 1443))
                                        .getMethod("d", Object.class, Object.class);
                                map.put(-1263962631, method);
                            }
                            ((Method) method).invoke(null, args);
                            // Returns to the top to read the advanced state.index; the handler
                            // after the block is reached only on failure.
                            continue;
                        } catch (Throwable thrown) {
                            failure = thrown;
                        }
                    }
                }
                // Unwraps a reflective failure so the helper's exception is thrown instead of
                // InvocationTargetException.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public boolean isNfcAvailable() {
        // Returns the value stored at construction without querying the adapter again; flowNext is
        // overwritten twice from flowState.
        int flow = NfcProbe.flowState;
        int next = flow + 87;
        flowNext = next % 128;
        int parity = next % 2;
        boolean available = this.flagNfc;
        int check = flow + 59;
        flowNext = check % 128;
        if ((check % 2 == 0 ? 0 : 1) == 1) {
            return available;
        }
        try {
            throw null;
        } catch (Throwable thrown) {
            throw thrown;
        }
    }

    // Looks up the system service named by a decoded string and checks for a default adapter
    public final void detectNfc() {
        int flow = flowNext + 45;
        flowState = flow % 128;
        int parity = flow % 2;
        Context context = this.context;
        // View.combineMeasuredStates(0, 0) is 0, so length is 3, the full size of encodedChars,
        // and only an addr of 0 keeps the read in bounds.
        int addr = ViewConfiguration.getKeyRepeatTimeout() >> 16;
        boolean available = false;
        int length = View.combineMeasuredStates(0, 0) + 3;
        // The thread id shifted right by 22 is added to 64533, so any thread id below 4194304
        // gives the same key.
        char key = (char) ((android.os.Process.myTid() >> 22) + 64533);
        Object[] out = new Object[1];
        decryptString(addr, length, key, out);
        // The decoded name is interned and passed to getSystemService, and the result is cast to
        // NfcManager. A null service throws here, and a non-null default adapter selects the
        // branch that sets available.
        if ((((NfcManager) context.getSystemService(((String) out[0]).intern())).getDefaultAdapter() != null ? 3 : 83) != 3) {
            int next = flowState + 71;
            flowNext = next % 128;
            int nextParity = next % 2;
        } else {
            int next = flowState + 19;
            flowNext = next % 128;
            int nextParity = next % 2;
            available = true;
        }
        // Written once, after the branch, so the field is never left partly updated.
        flagNfc = available;
    }

    // Builds a string from stringData by running subtraction
    public static void decodeBytes(short offsetSeed, short lengthSeed, byte valueSeed, Object[] out) {
        // Output length is 1 - 3*lengthSeed and the first byte is 110 - 3*valueSeed. Each later
        // byte subtracts stringData[offset], where offset starts at 4 - 3*offsetSeed. A lengthSeed
        // of 1 or more gives a negative size and the allocation throws.
        int value = 110 - valueSeed * 3;
        byte[] data = NfcProbe.stringData;
        int length = 1 - lengthSeed * 3;
        int offset = 3 - offsetSeed * 3;
        byte[] bytes = new byte[length];
        int position = -1;
        int last = length - 1;
        // With a null table the start becomes last - value. For length 1 the loop returns before
        // reading data, so no null dereference occurs.
        if (data == null) {
            value = last + -value;
        }
        while (true) {
            position++;
            offset++;
            bytes[position] = (byte) value;
            if (position == last) {
                // The hibyte constructor maps each byte to (0 << 8) | (b & 0xff), so a negative
                // byte such as -2 becomes char 254.
                out[0] = new String(bytes, 0);
                return;
            }
            value += -data[offset];
        }
    }

    public static void initTables() {
        // Four bytes; decryptString uses both the length and the first entry as seeds for
        // decodeBytes.
        stringData = new byte[]{3, 73, 31, 124};
        tableSeed = 210;
    }

    public static char lookupChar(int code) {
        try {
            try {
                Object[] args = {code};
                Map map = ReflectionCache.methodCache;
                // The helper is resolved once and stored under -1003462181; its name comes from
                // decodeBytes with every seed zero, which yields the single byte 110.
                Object method = map.get(-1003462181);
                if (method == null) {
                    Class type = (Class) ReflectionCache.resolveClass((ViewConfiguration.getTouchSlop() >> 8) + 10,
                            (char) (Gravity.getAbsoluteGravity(0, 0) + 40980), 1971 - View.MeasureSpec.getSize(0));
                    byte zero = (byte) 0;
                    byte zeroCopy = (byte) zero;
                    Object[] name = new Object[1];
                    decodeBytes(zero, zeroCopy, (byte) zeroCopy, name);
                    method = type.getMethod((String) name[0], int.class);
                    map.put(-1003462181, method);
                }
                // The Character returned by the helper is unboxed to char.
                return (Character) ((Method) method).invoke(null, args);
            } catch (Throwable thrown) {
                Throwable cause = thrown.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw thrown;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable escapes unchanged. The
        // RuntimeException return type lets callers write throw rethrow(...) so the compiler
        // treats that path as ending.
        throw (T) thrown;
    }
}

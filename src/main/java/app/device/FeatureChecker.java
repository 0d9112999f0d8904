/*
 * Asks the package manager, once per instance, whether the device reports one system feature, and
 * caches the answer in supported for getSupported. The feature name is built at run time by
 * decodeString: it shifts each input character, passes it through a reflected character transform
 * keyed by charKey, then rotates and reverses the buffer. Reflected methods are found once and
 * kept in the shared ReflectionCache.methods map under fixed integer keys. decodeName builds a
 * method name from nameTable, which the static initializer fills before any other code runs. The
 * static counters are shared by all instances and are only used to choose branches.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;
import io.unico.sdk.capture.ReflectionCache;

/**
 * FeatureChecker: checks system feature.
 *
 * 必要システム機能の存在を確認します。
 */
public class FeatureChecker {
    /** Byte table used by {@link #decodeName}. */
    public static byte[] nameTable = null;
    public static int nameSeed = 0;
    // Counters that drive the branch conditions in the methods below.
    public static int decodeCursor;
    public static int decodeStep;
    public static int checkCursor;
    public static int checkStep;
    /** Key passed to the reflected character transform. */
    public static int charKey;
    /**
     * Whether the system feature we want is supported.
     *
     */
    public boolean supported = false;
    /**
     * Set by the constructor before checkSystemFeature runs, because that method reads it to reach
     * the package manager.
     */
    public Context context;

    static {
        // Runs before the counters are set, so nameTable is non-null by the time any decodeName
        // call can happen.
        initTables();
        decodeCursor = 0;
        decodeStep = 1;
        checkCursor = 0;
        checkStep = 1;
        charKey = 33978861;
    }

    /**
     * Constructor.
     *
     * @param context context used to query the package manager.
     */
    public FeatureChecker(Context context) {
        this.context = context;
        // supported is computed once here; calling checkSystemFeature again is the only way to
        // refresh it.
        checkSystemFeature();
    }

    /**
     * Decodes {@code encoded} through reflected helpers, then optionally rotates
     * and reverses the characters. The result is stored in {@code result[0]}.
     */
    public static void decodeString(String encoded, int length, int offset, int rotation, boolean reverse, Object[] result) {
        try {
            // Each call moves the shared counters modulo 128; these values only pick branches and
            // never feed into the decoded characters.
            int step = decodeStep + 29;
            int cursor = step % 128;
            decodeCursor = cursor;
            int parity = step % 2;
            Object source;
            // The 94/97 comparison is true exactly when encoded is non-null.
            if ((encoded != null ? 94 : 97) != 97) {
                cursor += 117;
                decodeStep = cursor % 128;
                if (cursor % 2 == 0) {
                    encoded.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable thrown) {
                        throw thrown;
                    }
                }
                source = encoded.toCharArray();
            } else {
                source = encoded;
            }
            char[] chars = (char[]) source;
            // The same DecodeState is handed to a reflected helper after every character, so the
            // loop index lives in this object rather than in a local.
            DecodeState state = new DecodeState();
            char[] decoded = new char[length];
            state.index = 0;
            int loopStep = decodeStep + 99;
            decodeCursor = loopStep % 128;
            int loopParity = loopStep % 2;
            Throwable failure;
            decode:
            while (true) {
                // Nothing in this loop increments state.index itself; progress depends on the
                // helper invoked under cache key -25434093 changing it.
                int index = state.index;
                if (index < length) {
                    // Example: with offset 156 and an input char of value 10, the shifted value is
                    // 166, and it is also kept in state.current before the transform replaces it.
                    char shifted = decoded[index] = (char) (offset + (state.current = chars[index]));
                    int key = FeatureChecker.charKey;
                    Map map;
                    char charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = key;
                        args[0] = (int) shifted;
                        // The lookup happens once; later calls take the cached Method and skip
                        // findClass and getMethod.
                        map = ReflectionCache.methods;
                        Object method = map.get(-1863705128);
                        if (method == null) {
                            // combineMeasuredStates(0, 0) and MeasureSpec.getSize(0) are both 0,
                            // so the first and third arguments are 11 and 2362.
                            Class owner = (Class) ReflectionCache.findClass(View.combineMeasuredStates(0, 0) + 11,
                                    (char) TextUtils.indexOf("", ""), 2362 - View.MeasureSpec.getSize(0));
                            Class[] types = new Class[2];
                            types[1] = types[0] = int.class;
                            method = owner.getMethod("", types);
                            map.put(-1863705128, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable caught) {
                        // Any failure, including one raised inside the invoked method, stops
                        // decoding and is rethrown after the loop.
                        failure = caught;
                        break;
                    }
                    decoded[index] = charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = map.get(-25434093);
                        if (method == null) {
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            // convertQuartSecToDecDegrees(0) is 0.0, so the class index is 11.
                            // With a positive uptime the third argument is 1487, the same values
                            // the reverse loop computes for this cache key.
                            int classIndex = (degrees > 0.0 ? 1
                                    : degrees == 0.0 ? 0 : -1) + 11;
                            char classKey = (char) TextUtils.getCapsMode("", 0, 0);
                            long uptimeMillis = SystemClock.uptimeMillis();
                            Class owner = (Class) ReflectionCache.findClass(classIndex, classKey,
                                    1488 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
                            byte seed = (byte) 0;
                            byte seedCopy = (byte) seed;
                            Object[] name = new Object[1];
                            // decodeName writes the name of the method to look up into name[0].
                            decodeName(seed, seedCopy, (byte) seedCopy, name);
                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                            map.put(-25434093, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable caught) {
                        failure = caught;
                        break;
                    }
                    int nextStep = decodeCursor + 81;
                    decodeStep = nextStep % 128;
                    int nextParity = nextStep % 2;
                    continue;
                }
                // Rotates the buffer left by rotation places: length 6 and rotation 2 turn abcdef
                // into cdefab. rotation must not exceed length, or arraycopy throws.
                if ((rotation > 0 ? 1 : 0) != 0) {
                    int rotateStep = decodeCursor + 85;
                    decodeStep = rotateStep % 128;
                    int rotateParity = rotateStep % 2;
                    state.rotation = rotation;
                    char[] copy = new char[length];
                    System.arraycopy(decoded, 0, copy, 0, length);
                    int shift = state.rotation;
                    System.arraycopy(copy, 0, decoded, length - shift, shift);
                    int shiftBack = state.rotation;
                    System.arraycopy(copy, shiftBack, decoded, 0, length - shiftBack);
                }
                // Reverses the buffer, so cdefab becomes bafedc; as in the first loop, only the
                // reflected helper moves state.index.
                if (reverse) {
                    char[] reversed = new char[length];
                    state.index = 0;
                    while (true) {
                        int position = state.index;
                        if ((position < length ? 85 : 63) != 85) {
                            decoded = reversed;
                            break;
                        }
                        reversed[position] = decoded[length - position - 1];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Map map = ReflectionCache.methods;
                            Object method = map.get(-25434093);
                            if (method == null) {
                                // This evaluates to 11 and 1487 while the maximum fling velocity
                                // is below 65536, because Color.rgb(0, 0, 0) is -16777216.
                                Class owner = (Class) ReflectionCache.findClass((ViewConfiguration.getMaximumFlingVelocity()
                                        >> 16) + 11, (char) View.MeasureSpec.getMode(0), -16775729 - Color.rgb(0, 0, 0));
                                byte seed = (byte) 0;
                                byte seedCopy = (byte) seed;
                                Object[] name = new Object[1];
                                decodeName(seed, seedCopy, (byte) seedCopy, name);
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                map.put(-25434093, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable caught) {
                            failure = caught;
                            break decode;
                        }
                    }
                }
                // The result goes back through the caller's one-element array, not through a
                // return value.
                result[0] = new String(decoded);
                return;
            }
            // Method.invoke wraps exceptions from the invoked method in InvocationTargetException,
            // so the cause is rethrown when present to surface the original exception.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // Lets checked throwables escape even though this method declares none.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Decodes the feature name and stores in supported whether the package manager reports that
     * feature. context must be non-null before this is called.
     */
    public final void checkSystemFeature() {
        int step = checkCursor + 15;
        checkStep = step % 128;
        int parity = step % 2;
        final PackageManager pm = context.getPackageManager();
        // myTid() >> 22 is 0 for thread ids below 4194304, which gives a length of 28.
        int length = 28 - (android.os.Process.myTid() >> 22);
        // getDefaultSize(0, 0) returns 0, so offset is 156. The rotation below is 6, because
        // Color.rgb(0, 0, 0) is -16777216.
        int offset = View.getDefaultSize(0, 0) + 156;
        int rotation = -16777210 - Color.rgb(0, 0, 0);
        Object[] result;
        Object[] name = result = new Object[1];
        decodeString("",
                length, offset, rotation, true, result);
        // name and result point to the same array, so the decoded name is read back here and
        // interned before the feature lookup.
        supported = pm.hasSystemFeature(((String) name[0]).intern());
    }

    /**
     * Whether the system feature we want is supported.
     *
     * @return return true if the system feature supported.
     */
    public boolean getSupported() {
        // checkCursor starts at 0 and is only ever given even values (odd cursor plus 11, then mod
        // 128). step is therefore always odd, so the stored value is returned. Example: 0 gives
        // step 43, and checkCursor becomes 54; the next call gives 97, then 108.
        int step = checkCursor + 43;
        int cursor = step % 128;
        FeatureChecker.checkStep = cursor;
        if ((step % 2 == 0 ? 6 : 78) == 78) {
            boolean value = this.supported;
            cursor += 11;
            checkCursor = cursor % 128;
            int parity = cursor % 2;
            return value;
        }
        try {
            throw null;
        } catch (Throwable thrown) {
            throw thrown;
        }
    }

    /**
     * Builds a method name from {@link #nameTable}; the result is stored in {@code result[0]}.
     */
    public static void decodeName(byte base, short start, int count, Object[] result) {
        // Produces 1 - 2*count bytes, so count must be zero or negative. The first byte is
        // start*3+99, and each later byte subtracts the next nameTable entry from the previous
        // value.
        int value = start * 3 + 99;
        int size = 1 - count * 2;
        byte[] table = FeatureChecker.nameTable;
        int position = base * 2 + 4;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int index;
        // This branch only runs if nameTable has been set back to null; it takes a different
        // starting value and position.
        if (table == null) {
            value = -position + last;
            position++;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            bytes[index] = (byte) value;
            int next = index + 1;
            if (index == last) {
                // The hibyte constructor gives each char a zero high byte and the byte's unsigned
                // value, so negative bytes become chars 128 to 255.
                result[0] = new String(bytes, 0);
                return;
            }
            byte delta = table[position];
            position++;
            index = next;
            value = -delta + value;
        }
    }

    /**
     * Fills the static name table and seed; it is called from the static initializer before the
     * counters are set.
     */
    public static void initTables() {
        nameTable = new byte[]{};
        nameSeed = 67;
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

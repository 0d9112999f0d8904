/*
 * Decodes encoded strings at run time and uses them to look up an input service and sticky intent
 * keys, so it can report whether an external keyboard is attached or whether a sticky intent
 * carries particular integer extras. Each string goes through decode, which turns pairs of
 * characters into plain ones using keyGrid and helper methods found by reflection, then applies a
 * character mask. Those helper methods are named by decodeBytes and cached in
 * ReflectionCache.methods, so each one is resolved only on first use. Every public check shares
 * the static checkSeed and checkStep counters, and decode shares decodeSeed and decodeStep.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.input.InputManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;
import io.unico.sdk.capture.ReflectionCache;

/**
 * Instance methods need the Context given to the constructor; the static fields are shared by
 * every instance and by every call to decode.
 */
public class InputDeviceHelper {
    /**
     * Source of the step values that decodeBytes adds up; initTable sets it before any static
     * method can run.
     */
    public static byte[] table = null;
    public static int seed = 0;
    /**
     * decodeSeed and decodeStep are rewritten as each other plus a constant modulo 128, so they
     * stay in 0..127; decodeStep picks the masking branch at the end of decode.
     */
    public static int decodeSeed;
    public static int decodeStep;
    /**
     * checkSeed and checkStep work the same way for the device checks; hasExternalKeyboard reads
     * them to choose which source value it matches.
     */
    public static int checkSeed;
    public static int checkStep;
    /**
     * Characters of the substitution grid; decode maps each one through a reflected char function
     * before indexing into it.
     */
    public static char[] keyGrid;
    /**
     * Mapped by decode through the same function as the grid characters; the result is the grid's
     * row length, used as the modulus for every row and column step.
     */
    public static char gridKey;
    public Context mContext;

    static {
        // Runs first so the table and seed exist before the counters and grid are set and before
        // any decodeBytes call.
        initTable();
        decodeSeed = 0;
        decodeStep = 1;
        checkSeed = 0;
        checkStep = 1;
        keyGrid = new char[]{};
        gridKey = '\u6fb6';
    }

    /**
     * The context is stored as given; every instance check calls it for a system service or
     * registerReceiver.
     */
    public InputDeviceHelper(Context context) {
        this.mContext = context;
    }

    // Decodes an encoded string pair by pair using the key grid and stores it in result[0].
    public static void decode(String input, byte shift, int length, Object[] result) {
        // Any failure inside is rethrown unchecked by rethrow, so callers see the original
        // exception type without declaring it.
        try {
            // A null input leaves chars null, so any nonzero length then fails on the first
            // character read.
            char[] chars = input != null ? input.toCharArray() : null;
            PairState state = new PairState();
            // The mapped copy replaces this local reference only; the static keyGrid itself is
            // never changed.
            char[] grid = InputDeviceHelper.keyGrid;
            Throwable error;
            decoding: {
                if (grid != null) {
                    int gridLength = grid.length;
                    char[] mapped = new char[gridLength];
                    // Each grid character goes through the cached single-int method, so the mapped
                    // grid has the same length as keyGrid.
                    for (int index = 0; (index < gridLength ? 1 : 0) != 0; index++) {
                        char gridChar = grid[index];
                        char charValue;
                        try {
                            Object[] args = {(int) gridChar};
                            Map cache = ReflectionCache.methods;
                            // The method is looked up by integer key, then resolved through
                            // ReflectionCache.resolveClass and a name from decodeBytes only on a
                            // miss, and stored so later calls skip the lookup.
                            Object method = cache.get(-1427628128);
                            if (method == null) {
                                Class target = (Class) ReflectionCache.resolveClass(32 - TextUtils.indexOf("", '0', 0),
                                        (char) (View.MeasureSpec.getMode(0) + 19774),
                                        (ViewConfiguration.getLongPressTimeout() >> 16) + 1742);
                                byte tableOffset = (byte) 0;
                                byte lengthKey = (byte) tableOffset;
                                Object[] name = new Object[1];
                                decodeBytes(tableOffset, lengthKey, (byte) lengthKey, name);
                                method = target.getMethod((String) name[0], int.class);
                                cache.put(-1427628128, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            // Leaving the labelled block skips building the result and goes to the
                            // unwrapping code after it, so result[0] stays unset.
                            error = thrown;
                            break decoding;
                        }
                        mapped[index] = charValue;
                    }
                    grid = mapped;
                }
                char key = InputDeviceHelper.gridKey;
                char gridSize;
                try {
                    Object[] args = {(int) key};
                    Map cache = ReflectionCache.methods;
                    Object method = cache.get(-1427628128);
                    if (method == null) {
                        Class target = (Class) ReflectionCache.resolveClass(33 - (ViewConfiguration.getEdgeSlop() >> 16),
                                (char) (19774 - View.MeasureSpec.getMode(0)),
                                (ViewConfiguration.getFadingEdgeLength() >> 16) + 1742);
                        byte tableOffset = (byte) 0;
                        byte lengthKey = (byte) tableOffset;
                        Object[] name = new Object[1];
                        decodeBytes(tableOffset, lengthKey, (byte) lengthKey, name);
                        method = target.getMethod((String) name[0], int.class);
                        cache.put(-1427628128, method);
                    }
                    gridSize = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    error = thrown;
                    break decoding;
                }
                // The output has exactly length characters, whatever the length of input; input
                // must hold at least that many.
                char[] decoded = new char[length];
                int pairEnd;
                // For an odd length the last character has no partner, so it is only shifted down;
                // for example length 5 gives pairEnd 4, decoding pairs 0-1 and 2-3 and shifting
                // character 4.
                if (length % 2 != 0) {
                    pairEnd = length - 1;
                    decoded[pairEnd] = (char) (chars[pairEnd] - shift);
                    int step = decodeSeed + 35;
                    decodeStep = step % 128;
                    int stepParity = step % 2;
                } else {
                    pairEnd = length;
                }
                // A pairEnd of 0 or 1 means no full pair exists, so the loop is skipped and only
                // the masking pass runs.
                if ((pairEnd > 1 ? 0 : 1) != 1) {
                    int step = decodeSeed + 93;
                    decodeStep = step % 128;
                    int stepParity = step % 2;
                    state.index = 0;
                    while (true) {
                        int position = state.index;
                        if (position >= pairEnd) {
                            break;
                        }
                        char first = chars[position];
                        state.firstChar = first;
                        char second = chars[position + 1];
                        state.secondChar = second;
                        // Two equal characters in a pair are not looked up in the grid; each is
                        // just shifted down by shift, like the odd last character.
                        if ((first == second ? 47 : 4) != 4) {
                            decoded[position] = (char) (first - shift);
                            position++;
                            decoded[position] = (char) (second - shift);
                        } else {
                            Map cache;
                            int column;
                            try {
                                // Thirteen arguments mixing the shared state with gridSize are
                                // passed to a reflected method that returns a column; the branches
                                // below read the row and column fields of state, which this method
                                // never sets itself.
                                Object[] args = new Object[13];
                                args[12] = state;
                                args[11] = (int) gridSize;
                                args[10] = state;
                                args[9] = state;
                                args[8] = (int) gridSize;
                                args[7] = state;
                                args[6] = state;
                                args[5] = (int) gridSize;
                                args[4] = state;
                                args[3] = state;
                                args[2] = (int) gridSize;
                                args[1] = state;
                                args[0] = state;
                                cache = ReflectionCache.methods;
                                Object method = cache.get(-1195389771);
                                if (method == null) {
                                    Class target = (Class) ReflectionCache.resolveClass(11
                                            - (KeyEvent.getMaxKeyCode() >> 16), (char) (Color.blue(0) + 17019),
                                            View.resolveSize(0, 0) + 1775);
                                    byte tableOffset = (byte) 0;
                                    byte lengthKey = (byte) tableOffset;
                                    Object[] name = new Object[1];
                                    decodeBytes(tableOffset, lengthKey, (byte) (lengthKey + 1), name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[13];
                                    types[0] = Object.class;
                                    types[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    types[2] = intType;
                                    types[3] = Object.class;
                                    types[4] = Object.class;
                                    types[5] = intType;
                                    types[6] = Object.class;
                                    types[7] = Object.class;
                                    types[8] = intType;
                                    types[9] = Object.class;
                                    types[10] = Object.class;
                                    types[11] = intType;
                                    types[12] = Object.class;
                                    method = target.getMethod(methodName, types);
                                    cache.put(-1195389771, method);
                                }
                                column = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break decoding;
                            }
                            // Three cases follow: the returned column equals the second column,
                            // both characters share a row, or neither holds.
                            int secondColumn = state.secondColumn;
                            // When the columns match, another reflected method returns the first
                            // grid index, and the second index is computed directly as row times
                            // gridSize plus column.
                            if (column == secondColumn) {
                                int firstIndex;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = state;
                                    args[9] = (int) gridSize;
                                    args[8] = state;
                                    args[7] = (int) gridSize;
                                    args[6] = (int) gridSize;
                                    args[5] = state;
                                    args[4] = state;
                                    args[3] = (int) gridSize;
                                    args[2] = (int) gridSize;
                                    args[1] = state;
                                    args[0] = state;
                                    Object method = cache.get(-1380703573);
                                    if (method == null) {
                                        int classKey = 11 - View.resolveSizeAndState(0, 0, 0);
                                        char classChar = (char) (54483 - ExpandableListView.getPackedPositionType(0L));
                                        float distance = PointF.length(0.0F, 0.0F);
                                        Class target = (Class) ReflectionCache.resolveClass(classKey, classChar,
                                                (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1) + 2245);
                                        byte tableOffset = (byte) 0;
                                        byte lengthKey = (byte) tableOffset;
                                        Object[] name = new Object[1];
                                        decodeBytes(tableOffset, lengthKey, (byte) (lengthKey + 2), name);
                                        String methodName = (String) name[0];
                                        Class[] types = new Class[11];
                                        types[0] = Object.class;
                                        types[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        types[2] = intType;
                                        types[3] = intType;
                                        types[4] = Object.class;
                                        types[5] = Object.class;
                                        types[6] = intType;
                                        types[7] = intType;
                                        types[8] = Object.class;
                                        types[9] = intType;
                                        types[10] = Object.class;
                                        method = target.getMethod(methodName, types);
                                        cache.put(-1380703573, method);
                                    }
                                    firstIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    error = thrown;
                                    break decoding;
                                }
                                int secondIndex = state.secondRow * gridSize + state.secondColumn;
                                int pos = state.index;
                                decoded[pos] = grid[firstIndex];
                                decoded[pos + 1] = grid[secondIndex];
                            } else {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                // When both characters share a row, both columns step back by one
                                // with wrap-around; with gridSize 5, column 0 becomes (0 + 5 - 1)
                                // % 5 = 4 and column 3 becomes 2.
                                if ((firstRow == secondRow ? 0 : 1) != 1) {
                                    int rowStep = decodeStep + 11;
                                    decodeSeed = rowStep % 128;
                                    int rowParity = rowStep % 2;
                                    // Adding gridSize before subtracting keeps the value
                                    // non-negative, so the modulo never yields a negative index.
                                    int firstColumn = state.firstColumn = (state.firstColumn + gridSize - 1) % gridSize;
                                    int shiftedColumn = state.secondColumn = (secondColumn + gridSize - 1) % gridSize;
                                    int pos = state.index;
                                    decoded[pos] = grid[firstRow * gridSize + firstColumn];
                                    decoded[pos + 1] = grid[secondRow * gridSize + shiftedColumn];
                                } else {
                                    // Otherwise the columns are swapped: the first output takes
                                    // the first row with the second column, and the second output
                                    // takes the second row with the first column.
                                    int secondIndex = secondRow * gridSize + state.firstColumn;
                                    int pos = state.index;
                                    decoded[pos] = grid[firstRow * gridSize + secondColumn];
                                    decoded[pos + 1] = grid[secondIndex];
                                }
                            }
                        }
                        // Each pass consumes two characters, so pairEnd must be even, which the
                        // odd-length handling above guarantees.
                        state.index += 2;
                        int loopStep = decodeStep + 13;
                        decodeSeed = loopStep % 128;
                        int loopParity = loopStep % 2;
                    }
                }
                int out = 0;
                // The loop never changes decodeStep, so the parity of decodeStep + 25 is fixed for
                // the whole pass and only one branch applies; when it is even, every character is
                // XORed with the same mask.
                while (out < length) {
                    int xorStep = decodeStep + 25;
                    decodeSeed = xorStep % 128;
                    if ((xorStep % 2 != 0 ? 20 : 29) != 20) {
                        decoded[out] ^= 0x359a;
                        out++;
                        continue;
                    }
                    decoded[out] ^= 0x2d82;
                    out += 123;
                }
                // The decoded text is returned through result[0] rather than a return value, and
                // every caller reads that slot.
                result[0] = new String(decoded);
                return;
            }
            // Method.invoke wraps the target's exception in InvocationTargetException, so the
            // cause is thrown when present to surface the real failure.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns true when some input device, found through the InputManager, matches the chosen
     * source value and reports itself external; below API 29 it returns false without looking.
     */
    public boolean hasExternalKeyboard() {
        // The check runs only on API 29 or higher, where InputDevice.isExternal is available.
        if ((Build.VERSION.SDK_INT >= 29 ? 26 : 35) != 35) {
            int step = checkStep + 81;
            checkSeed = step % 128;
            int parity = step % 2;
            Context context = this.mContext;
            byte shift = (byte) (109 - Color.argb(0, 0, 0, 0));
            int length = 5 - TextUtils.getCapsMode("", 0, 0);
            Object[] result = new Object[1];
            decode("", shift, length, result);
            // The system service name comes from decode; intern returns the canonical instance of
            // that string.
            InputManager inputManager = (InputManager) context.getSystemService(((String) result[0]).intern());
            int[] inputDeviceIds = inputManager.getInputDeviceIds();
            int count = inputDeviceIds.length;
            for (int index = 0; (index < count ? 0 : 1) != 1; index++) {
                int loopStep = checkSeed + 97;
                checkStep = loopStep % 128;
                InputDevice inputDevice;
                // The parity of checkSeed + 97 picks the source value to match; checkSeed does not
                // change inside the loop, so every device is tested against the same value.
                if ((loopStep % 2 == 0 ? 1 : 0) != 1) {
                    inputDevice = inputManager.getInputDevice(inputDeviceIds[index]);
                    // This test uses exact equality with 257, the SOURCE_KEYBOARD constant, so a
                    // device that reports any other source bits as well is skipped.
                    if (inputDevice.getSources() != 257) {
                        continue;
                    }
                } else {
                    inputDevice = inputManager.getInputDevice(inputDeviceIds[index]);
                    if ((inputDevice.getSources() == 28639 ? 69 : 21) == 21) {
                        continue;
                    }
                }
                // A device passes only if its source matches and it is external, so a matching
                // built-in device is ignored.
                if (inputDevice.isExternal()) {
                    int foundStep = checkStep + 43;
                    checkSeed = foundStep % 128;
                    int foundParity = foundStep % 2;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the current sticky intent for a decoded action and returns true when the second
     * decoded extra equals 2, or else when the first decoded extra equals 2 or 5.
     */
    public boolean checkStickyIntent() {
        byte shift = (byte) (KeyEvent.normalizeMetaState(0) + 92);
        int length = View.combineMeasuredStates(0, 0) + 37;
        Object[] result = new Object[1];
        decode("",
                shift, length, result);
        String action = ((String) result[0]).intern();
        IntentFilter filter = new IntentFilter(action);
        // With a null receiver, registerReceiver registers nothing and just returns the last
        // sticky intent broadcast for the filter's action.
        Intent intent = mContext.registerReceiver(null, filter);
        byte firstShift = (byte) (79 - View.MeasureSpec.getMode(0));
        int firstLength = TextUtils.lastIndexOf("", '0', 0) + 7;
        Object[] firstKey = new Object[1];
        decode("", firstShift, firstLength, firstKey);
        // The default of -1 means an absent extra never matches 2 or 5.
        int firstExtra = intent.getIntExtra(((String) firstKey[0]).intern(), -1);
        // firstMatch is 1 when the first extra is 2 or 5, and 0 otherwise.
        int firstMatch = firstExtra != 2 && (firstExtra == 5 ? 1 : 0) == 0 ? 0 : 1;
        byte secondShift = (byte) (114 - (ViewConfiguration.getScrollBarFadeDuration() >> 16));
        float scrollFriction = ViewConfiguration.getScrollFriction();
        int secondLength = 8 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
        Object[] secondKey = new Object[1];
        decode("", secondShift, secondLength, secondKey);
        int secondMatch;
        // A match on the second extra alone is enough for true; the branch only advances the check
        // counters.
        if (intent.getIntExtra(((String) secondKey[0]).intern(), -1) == 2) {
            int step = InputDeviceHelper.checkStep;
            int firstStep = step + 111;
            checkSeed = firstStep % 128;
            int firstParity = firstStep % 2;
            int secondStep = step + 21;
            checkSeed = secondStep % 128;
            int secondParity = secondStep % 2;
            secondMatch = 1;
        } else {
            secondMatch = 0;
        }
        if (secondMatch == 0) {
            int step = InputDeviceHelper.checkStep + 53;
            checkSeed = step % 128;
            if ((step % 2 != 0 ? 0 : 1) != 1) {
                try {
                    throw null;
                } catch (Throwable thrown) {
                    throw thrown;
                }
            }
            // Without a match on the second extra, the result falls back to whether the first
            // extra matched.
            if (firstMatch == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only on API 29 or higher, when some input device reports exactly the
     * SOURCE_KEYBOARD source value and is external.
     */
    public boolean isExternalKeyboardAttached() {
        int step = checkStep + 19;
        checkSeed = step % 128;
        int parity = step % 2;
        // Below API 29 the counters still advance, but no service is looked up and the result is
        // false.
        if (Build.VERSION.SDK_INT >= 29) {
            int innerStep = checkSeed + 125;
            checkStep = innerStep % 128;
            int innerParity = innerStep % 2;
            Context context = this.mContext;
            byte shift = (byte) (108 - TextUtils.lastIndexOf("", '0'));
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            int length = 6 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
            Object[] result = new Object[1];
            decode("", shift, length, result);
            // The service name is decoded the same way as in hasExternalKeyboard, but with its own
            // shift and length values.
            InputManager inputManager = (InputManager) context.getSystemService(((String) result[0]).intern());
            int[] inputDeviceIds = inputManager.getInputDeviceIds();
            int count = inputDeviceIds.length;
            for (int index = 0; (index < count ? 94 : 8) == 94; index++) {
                InputDevice inputDevice = inputManager.getInputDevice(inputDeviceIds[index]);
                // Both conditions must hold for the same device; the first such device ends the
                // scan with true.
                if ((inputDevice.getSources() == 257 ? 1 : 0) == 1 && (inputDevice.isExternal() ? 1 : 0) == 1) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    // Builds a string from the byte table, starting at the given offset.
    public static void decodeBytes(short tableOffset, short lengthKey, short startKey, Object[] result) {
        byte[] table = InputDeviceHelper.table;
        // The first byte written is startKey + 113; each later byte adds the next table entry as a
        // signed delta to the previous value.
        int value = startKey + 113;
        // The output size is 1 - 4 * lengthKey, so a negative lengthKey gives longer strings; for
        // example lengthKey -1 gives 5 bytes.
        int size = 1 - lengthKey * 4;
        // Reading starts at table index tableOffset * 2 + 4; for example tableOffset 3 starts at
        // index 10.
        int position = tableOffset * 2 + 4;
        byte[] bytes = new byte[size];
        int index = -1;
        int last = size - 1;
        // When no table is present, the start value is raised by size - 1 and the read position
        // moves up by one.
        if (table == null) {
            position++;
            index = -1;
            value = last + value;
        }
        while (true) {
            index++;
            // The loop writes before it checks, so a one-byte result never reads the table, and
            // the string returns as soon as the last slot is filled.
            bytes[index] = (byte) value;
            if (index == last) {
                // This String constructor puts each byte in the low half of a char with high byte
                // 0, so the result has one char per byte.
                result[0] = new String(bytes, 0);
                return;
            }
            // Table bytes are signed, so a delta can lower the running value as well as raise it.
            byte delta = table[position];
            position++;
            value = delta + value;
        }
    }

    /**
     * Called from the static initializer, so table is non-null before decodeBytes or decode can
     * run.
     */
    public static void initTable() {
        table = new byte[]{};
        seed = 202;
    }

    /**
     * The unchecked cast lets a checked Throwable pass through callers that declare no exceptions;
     * the method always throws and never returns its RuntimeException.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Builds this exception's message by running a pair-based grid substitution over a character array
 * and then XOR-ing every output character with one constant. `decode` first maps each `keyTable`
 * entry and `tableWidth` through a static method found by reflection, giving a lookup table and
 * its row width. It then rebuilds the text two characters at a time, using a shared `CipherState`
 * to pass positions, rows and columns to and from further reflected methods. Reflected methods are
 * resolved once and kept in `ReflectionCache.methodCache` under fixed integer keys; their names
 * come from `decodeName`, which reads `keyBytes`, so `initialize` must run before any decode.
 */
package io.unico.liveness.sdk.exceptions;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import io.unico.internal.CipherState;

import java.lang.reflect.Method;
import java.util.Map;
import io.unico.sdk.capture.ReflectionCache;

public final class EmptyMediaListException extends RuntimeException {
    /**
     * Byte source for `decodeName`; stays null until `initialize` replaces it with an array.
     */
    private static byte[] keyBytes = null;
    private static int keyOffset = 0;
    private static int rotation;
    private static int nextRotation;
    /**
     * Raw grid characters; each is passed through a reflected int-to-Character method before use,
     * so the stored values are never indexed directly.
     */
    private static char[] keyTable;
    /**
     * Raw grid width; it is converted by the same reflected method as the table entries, and the
     * result is the `size` used in every row/column index calculation.
     */
    private static char tableWidth;

    static {
        // The field initializers above run first because they come earlier in the text, so the
        // values `initialize` assigns here are not overwritten afterwards.
        initialize();
        rotation = 0;
        nextRotation = 1;
        keyTable = new char[]{};
        tableWidth = '\u2e27';
    }

    public EmptyMediaListException() {
        // The message is decoded again on every construction; only the final `intern` call shares
        // equal results.
        super(buildMessage());
    }

    private static String buildMessage() {
        // Both the output length and the per-character subtraction used for unpaired or doubled
        // characters come from library calls on empty text rather than from literals, and are
        // passed straight to `decode`.
        int length = 68 - TextUtils.indexOf("", '0', 0, 0);
        byte shift = (byte) (94 - TextUtils.getOffsetBefore("", 0));
        Object[] result = new Object[1];
        decode(length, shift, "",
                result);
        // `decode` always either stores a String in `result[0]` or throws, so this cast cannot see
        // a leftover null.
        return ((String) result[0]).intern();
    }

    /**
     * Decodes an obfuscated string pair by pair against a character table and stores it in result[0].
     */
    private static void decode(int length, byte shift, String encoded, Object[] result) {
        try {
            Object chars;
            // A null `encoded` leaves `input` null; nothing fails until the first time a character
            // is read from it.
            if (encoded != null) {
                int step = rotation + 103;
                nextRotation = step % 128;
                int parity = step % 2;
                chars = encoded.toCharArray();
            } else {
                chars = encoded;
            }
            char[] input = (char[]) chars;
            // Mutable state shared with the reflected methods: the loop writes the current pair
            // and position into it, and the callees fill in `firstRow`, `secondRow`, `firstColumn`
            // and `secondColumn`, which the branches below then read.
            CipherState state = new CipherState();
            char[] table = EmptyMediaListException.keyTable;
            Throwable error;
            // Any reflective failure breaks out of this block with `error` set and skips the
            // normal return, so control reaches only the rethrow code after the block.
            decoding: {
                if (table != null) {
                    int tableLength = table.length;
                    char[] decodedTable = new char[tableLength];
                    // Builds a decoded copy of the table so the static `keyTable` stays in its raw
                    // form and the next call decodes it again from the same input.
                    for (int index = 0; (index < tableLength ? 1 : 0) == 1; index++) {
                        char entry = table[index];
                        char decodedEntry;
                        try {
                            Object[] args = {(int) entry};
                            Map cache = ReflectionCache.methodCache;
                            // The lookup is lazy: the class is loaded and the method resolved only
                            // on a cache miss, then stored under the same key that the
                            // `tableWidth` conversion below also reads.
                            Object method = cache.get(-105353563);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass((char) (ExpandableListView.getPackedPositionType(0L)
                                        + 33718), (ViewConfiguration.getFadingEdgeLength() >> 16) + 2002,
                                        (ViewConfiguration.getLongPressTimeout() >> 16) + 33);
                                byte zero = (byte) 0;
                                byte minusOne = (byte) (zero - 1);
                                Object[] name = new Object[1];
                                decodeName(zero, minusOne, (byte) (minusOne + 1), name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(-105353563, method);
                            }
                            // Invoked with a null receiver, so the resolved method must be static;
                            // its boxed Character result is unboxed into the table slot.
                            decodedEntry = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decoding;
                        }
                        decodedTable[index] = decodedEntry;
                    }
                    int step = nextRotation + 109;
                    rotation = step % 128;
                    int parity = step % 2;
                    table = decodedTable;
                }
                // `size` is the row width of the grid: a table index is `row * size + column`.
                char width = tableWidth;
                char size;
                try {
                    Object[] args = {(int) width};
                    Map cache = ReflectionCache.methodCache;
                    Object method = cache.get(-105353563);
                    if (method == null) {
                        Class type = (Class) ReflectionCache.loadClass((char) (ExpandableListView.getPackedPositionChild(0L)
                                + 33719), 2002 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                TextUtils.indexOf("", '0', 0) + 34);
                        byte zero = (byte) 0;
                        byte minusOne = (byte) (zero - 1);
                        Object[] name = new Object[1];
                        decodeName(zero, minusOne, (byte) (minusOne + 1), name);
                        method = type.getMethod((String) name[0], int.class);
                        cache.put(-105353563, method);
                    }
                    size = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    error = thrown;
                    break decoding;
                }
                // An odd length leaves one character without a partner; for example, with length 5
                // the final character at index 4 is only reduced by `shift`, and pairing covers
                // indices 0 to 3.
                char[] output = new char[length];
                int pairedLength;
                if ((length % 2 != 0 ? 46 : 4) != 46) {
                    pairedLength = length;
                } else {
                    int step = nextRotation + 41;
                    rotation = step % 128;
                    int parity = step % 2;
                    pairedLength = length - 1;
                    output[pairedLength] = (char) (input[pairedLength] - shift);
                }
                // With fewer than two paired characters there is no pair to process, and the
                // output holds only the XOR-ed defaults or the single odd character.
                if (pairedLength > 1) {
                    state.position = 0;
                    while (true) {
                        int position = state.position;
                        if (position >= pairedLength) {
                            break;
                        }
                        char first = input[position];
                        state.first = first;
                        char second = input[position + 1];
                        state.second = second;
                        // Two equal characters cannot be placed as two distinct grid cells, so
                        // each one is simply reduced by `shift`, the same rule that applies to the
                        // odd trailing character.
                        if (first == second) {
                            output[position] = (char) (first - shift);
                            position++;
                            output[position] = (char) (second - shift);
                        } else {
                            Map cache;
                            int column;
                            try {
                                // The reflected callee expects state objects and the grid width in
                                // alternating slots; the order here must match the
                                // `parameterTypes` array built on a cache miss.
                                Object[] args = new Object[13];
                                args[12] = state;
                                args[11] = (int) size;
                                args[10] = state;
                                args[9] = state;
                                args[8] = (int) size;
                                args[7] = state;
                                args[6] = state;
                                args[5] = (int) size;
                                args[4] = state;
                                args[3] = state;
                                args[2] = (int) size;
                                args[1] = state;
                                args[0] = state;
                                cache = ReflectionCache.methodCache;
                                Object method = cache.get(-1250220914);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass((char) (-1
                                            - ExpandableListView.getPackedPositionChild(0L)),
                                            1882 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                                            34 - Color.alpha(0));
                                    byte zero = (byte) 0;
                                    byte minusOne = (byte) (zero - 1);
                                    Object[] name = new Object[1];
                                    decodeName(zero, minusOne, (byte) -minusOne, name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[13];
                                    parameterTypes[0] = Object.class;
                                    parameterTypes[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    parameterTypes[2] = intType;
                                    parameterTypes[3] = Object.class;
                                    parameterTypes[4] = Object.class;
                                    parameterTypes[5] = intType;
                                    parameterTypes[6] = Object.class;
                                    parameterTypes[7] = Object.class;
                                    parameterTypes[8] = intType;
                                    parameterTypes[9] = Object.class;
                                    parameterTypes[10] = Object.class;
                                    parameterTypes[11] = intType;
                                    parameterTypes[12] = Object.class;
                                    method = type.getMethod(methodName, parameterTypes);
                                    cache.put(-1250220914, method);
                                }
                                // The returned column is compared with `state.secondColumn`, which
                                // the callee is expected to have filled in, to pick one of the
                                // three pair rules below.
                                column = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break decoding;
                            }
                            int secondColumn = state.secondColumn;
                            // Same-column pair: a second reflected call gives the first
                            // character's table index directly, while the second character's index
                            // is computed here from the row and column left in `state`.
                            if (column == secondColumn) {
                                int step = nextRotation + 19;
                                rotation = step % 128;
                                int parity = step % 2;
                                int firstIndex;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = state;
                                    args[9] = (int) size;
                                    args[8] = state;
                                    args[7] = (int) size;
                                    args[6] = (int) size;
                                    args[5] = state;
                                    args[4] = state;
                                    args[3] = (int) size;
                                    args[2] = (int) size;
                                    args[1] = state;
                                    args[0] = state;
                                    Object method = cache.get(-1690014509);
                                    if (method == null) {
                                        Class type = (Class) ReflectionCache.loadClass((char) (43197 - Color.red(0)),
                                                TextUtils.lastIndexOf("", '0') + 310,
                                                android.os.Process.getGidForName("") + 33);
                                        Class[] parameterTypes = new Class[11];
                                        parameterTypes[0] = Object.class;
                                        parameterTypes[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        parameterTypes[2] = intType;
                                        parameterTypes[3] = intType;
                                        parameterTypes[4] = Object.class;
                                        parameterTypes[5] = Object.class;
                                        parameterTypes[6] = intType;
                                        parameterTypes[7] = intType;
                                        parameterTypes[8] = Object.class;
                                        parameterTypes[9] = intType;
                                        parameterTypes[10] = Object.class;
                                        method = type.getMethod("", parameterTypes);
                                        cache.put(-1690014509, method);
                                    }
                                    firstIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    error = thrown;
                                    break decoding;
                                }
                                // For example, with `size` 5, `secondRow` 2 and `secondColumn` 3,
                                // the index is 2*5+3 = 13.
                                int secondIndex = state.secondRow * size + state.secondColumn;
                                int current = state.position;
                                output[current] = table[firstIndex];
                                output[current + 1] = table[secondIndex];
                                int nextStep = nextRotation + 35;
                                rotation = nextStep % 128;
                                int nextParity = nextStep % 2;
                            } else {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                if (firstRow == secondRow) {
                                    // Same row: both columns move one step to the left, wrapping around
                                    int shiftedFirst = state.firstColumn = (state.firstColumn
                                            + size - 1) % size;
                                    int shiftedSecond = state.secondColumn = (secondColumn + size - 1) % size;
                                    int current = state.position;
                                    // With `size` 5, column 0 becomes (0+5-1)%5 = 4, so a shift
                                    // past the left edge wraps to the last column; the shifted
                                    // columns are also written back into `state`.
                                    output[current] = table[firstRow * size + shiftedFirst];
                                    output[current + 1] = table[secondRow * size + shiftedSecond];
                                } else {
                                    // Different row and column: the two characters swap columns
                                    // and keep their rows, so with `size` 5 a first character in
                                    // row 1 whose partner is in column 3 becomes `table[8]`.
                                    int secondIndex = secondRow * size + state.firstColumn;
                                    int current = state.position;
                                    output[current] = table[firstRow * size + secondColumn];
                                    output[current + 1] = table[secondIndex];
                                }
                            }
                        }
                        // Advances by a whole pair; every branch writes both `output[position]`
                        // and `output[position + 1]`.
                        state.position += 2;
                    }
                }
                // The XOR is applied to every output slot, including an odd trailing character and
                // pairs handled by the equal-character rule.
                for (int index = 0; (index < length ? 28 : 57) == 28; index++) {
                    output[index] ^= 0x359a;
                }
                result[0] = new String(output);
                return;
            }
            // Reflective invocation wraps exceptions from the target method, so the underlying
            // cause is rethrown when there is one; otherwise the original error is thrown.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable throwable) {
            // Rethrows any Throwable, checked ones included, without wrapping it, so callers see
            // the original exception type.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rebuilds a reflective method name from the key bytes and stores it in result[0].
     */
    private static void decodeName(int lengthSeed, byte start, byte valueSeed, Object[] result) {
        // With `lengthSeed` 0, as every caller passes, the name is a single byte and the loop
        // returns before it reads `key`.
        int length = 1 - lengthSeed * 2;
        byte[] key = keyBytes;
        int keyIndex = start + 4;
        // For example, a `valueSeed` of 0 yields a first byte of 119; each later byte would
        // subtract the next key byte from the running value.
        int value = valueSeed + 119;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int index;
        // When no key array exists, the start value is lowered by `last`; for a one-byte name
        // `last` is 0, so nothing changes.
        if (key == null) {
            index = 0;
            value = -last + value;
        } else {
            index = 0;
        }
        while (true) {
            bytes[index] = (byte) value;
            keyIndex++;
            if (index == last) {
                // The four-argument `String(byte[], int)` constructor sets every char's high byte
                // to 0 and its low byte to the stored byte value.
                result[0] = new String(bytes, 0);
                return;
            }
            index++;
            value = -key[keyIndex] + value;
        }
    }

    public static void initialize() {
        // Must run before the first `decodeName` call that reads `keyBytes`; the static block
        // ensures this for the class itself.
        keyBytes = new byte[]{};
        keyOffset = 39;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the Throwable passes through unchanged while
        // the compiler treats it as unchecked.
        throw (T) thrown;
    }
}

/*
 * Builds the exception message for a token failure by decoding a stored character sequence at
 * construction time. The constructor asks createMessage for the text, and createMessage passes a
 * length and a byte offset to decode, which writes the resulting String into a one-element array.
 * Decoding first turns a key table and a width through a reflectively found one-int method, then
 * rebuilds the text two characters at a time on a grid of that width, and finally XORs every
 * character with a fixed mask. The reflected methods are looked up once and kept in
 * ReflectionCache.methodCache under integer keys. Static state is set up in the static initializer
 * before any message is built.
 */
package io.unico.liveness.sdk.exceptions;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import io.unico.internal.CipherState;

import java.lang.reflect.Method;
import java.util.Map;
import io.unico.sdk.capture.ReflectionCache;

/**
 * Unchecked exception whose message is produced by decoding rather than passed in by the caller,
 * so the no-argument constructor is its only way to be built.
 */
public final class TokenException extends IllegalStateException {

    /**
     * Source bytes for decodeName. initData sets it to a non-null array, which selects the branch
     * in decodeName that skips the subtraction of the start position.
     */
    private static byte[] encodedBytes = null;
    private static int seed = 0;
    /**
     * Counter that the decoding loops keep overwriting with sums taken modulo 128. It is shared
     * static state and is not synchronized.
     */
    private static int roundCounter;
    private static int stepCounter;
    /**
     * Key table read by decode. Each entry is mapped through the reflected one-int method before
     * use, and the resulting table is indexed as row * width + column.
     */
    private static char[] encodedChars;
    /**
     * Raw value that decode maps through the same reflected method to get the grid width used for
     * every row and column step.
     */
    private static char xorKey;

    static {
        // initData must run before the other fields are assigned, because decodeName reads
        // encodedBytes.
        initData();
        roundCounter = 0;
        stepCounter = 1;
        encodedChars = new char[]{};
        xorKey = '\u2e27';
    }

    /**
     * Each construction decodes the message again. The call to intern makes equal texts share a
     * single String instance.
     */
    public TokenException() {
        super(createMessage());
    }

    private static String createMessage() {
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        // Subtracts the sign of the thread CPU time from 54. A positive time gives 53, zero gives
        // 54, and a negative value below -1 gives 55.
        int length = 54 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
        // The offset is 106 minus whatever normalizeMetaState returns for an empty meta state. It
        // is later subtracted from characters that are copied directly.
        byte offset = (byte) (106 - KeyEvent.normalizeMetaState(0));
        Object[] result = new Object[1];
        decode(length, offset, "",
                result);
        // decode always stores a String in result[0] or throws, so this cast holds whenever
        // control reaches this point.
        return ((String) result[0]).intern();
    }

    // Decodes an obfuscated message pair by pair and stores it in out[0]
    private static void decode(int length, byte offset, String input, Object[] out) {
        // Every Throwable, including checked ones raised by reflection, is passed out unchecked
        // through sneakyThrow, so this method declares nothing.
        try {
            Object chars;
            if ((input != null ? 1 : 0) != 0) {
                int next = roundCounter + 37;
                stepCounter = next % 128;
                if (next % 2 == 0) {
                    chars = input.toCharArray();
                    try {
                        int unused = 14 / 0;
                    } catch (Throwable thrown) {
                        throw thrown;
                    }
                } else {
                    chars = input.toCharArray();
                }
            } else {
                chars = input;
            }
            char[] inputChars = (char[]) chars;
            // The shared CipherState holds the current pair's characters, rows, columns and write
            // position. Each reflected call receives it and can update those fields.
            CipherState state = new CipherState();
            char[] table = TokenException.encodedChars;
            Throwable failure;
            decoding: {
                // A null table skips the mapping step, and the raw table is then indexed directly.
                if (table != null) {
                    int tableLength = table.length;
                    char[] decodedTable = new char[tableLength];
                    for (int i = 0; i < tableLength; i++) {
                        char encoded = table[i];
                        char decoded;
                        try {
                            Object[] args = {(int) encoded};
                            Map cache = ReflectionCache.methodCache;
                            // The same key is used here and for the width lookup, so whichever
                            // lookup runs first fills the cache for the other.
                            Object method = cache.get(-105353563);
                            if (method == null) {
                                char keyChar = (char) (33718 - (ViewConfiguration.getScrollBarSize() >> 8));
                                float complexToFloat = TypedValue.complexToFloat(0);
                                Class holder = (Class) ReflectionCache.loadClass(keyChar,
                                        (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 2002,
                                        (ViewConfiguration.getDoubleTapTimeout() >> 16) + 33);
                                byte nameStart = (byte) -1;
                                byte nameSeed = (byte) (nameStart + 1);
                                Object[] nameOut = new Object[1];
                                decodeName(nameStart, nameSeed, (byte) (nameSeed + 1), nameOut);
                                // The method name comes from decodeName. In this call start is -1,
                                // lengthSeed is 0 and valueSeed is 1, which gives a
                                // single-character name built from the value 119.
                                method = holder.getMethod((String) nameOut[0], int.class);
                                cache.put(-105353563, method);
                            }
                            decoded = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            // The labelled break leaves the whole decoding block. The code after
                            // it then rethrows the underlying cause.
                            failure = thrown;
                            break decoding;
                        }
                        decodedTable[i] = decoded;
                    }
                    // Later steps read only the mapped copy. The static encodedChars array itself
                    // is left unchanged.
                    table = decodedTable;
                }
                char key = TokenException.xorKey;
                char width;
                try {
                    Object[] args = {(int) key};
                    Map cache = ReflectionCache.methodCache;
                    Object method = cache.get(-105353563);
                    if (method == null) {
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        Class holder = (Class) ReflectionCache.loadClass((char) ((zoomControlsTimeout < 0L ? -1
                                : zoomControlsTimeout == 0L ? 0 : 1) + 33717),
                                2002 - (ViewConfiguration.getPressedStateDuration() >> 16),
                                32 - TextUtils.indexOf("", '0'));
                        byte nameStart = (byte) -1;
                        byte nameSeed = (byte) (nameStart + 1);
                        Object[] nameOut = new Object[1];
                        decodeName(nameStart, nameSeed, (byte) (nameSeed + 1), nameOut);
                        method = holder.getMethod((String) nameOut[0], int.class);
                        cache.put(-105353563, method);
                    }
                    // The width sets the number of grid columns. Every shifted column is reduced
                    // modulo it.
                    width = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    failure = thrown;
                    break decoding;
                }
                char[] output = new char[length];
                int pairEnd;
                // An odd length leaves one character with no partner. For example, with a length
                // of 7, pairEnd is 6 and output[6] becomes input[6] minus offset. The loop then
                // handles indices 0 to 5 in pairs.
                if (length % 2 != 0) {
                    pairEnd = length - 1;
                    output[pairEnd] = (char) (inputChars[pairEnd] - offset);
                } else {
                    pairEnd = length;
                }
                if (pairEnd > 1) {
                    state.position = 0;
                    while (true) {
                        int position = state.position;
                        // The loop continues only while position is below pairEnd. It advances by
                        // 2 at the end of each pass.
                        if ((position < pairEnd ? 8 : 75) != 8) {
                            break;
                        }
                        int step = stepCounter;
                        int loopNext = step + 121;
                        roundCounter = loopNext % 128;
                        int loopParity = loopNext % 2;
                        char first = inputChars[position];
                        state.firstChar = first;
                        char second = inputChars[position + 1];
                        state.secondChar = second;
                        // Two equal characters are not looked up on the grid. Each one is copied
                        // with the offset subtracted, as in the odd-length case.
                        if ((first == second ? 81 : 15) != 81) {
                            Map cache;
                            int column;
                            try {
                                // The reflected call receives the state and the width, spread
                                // across 13 arguments. It returns a column, and its parameter
                                // types must match the Class array built below.
                                Object[] args = new Object[13];
                                args[12] = state;
                                args[11] = (int) width;
                                args[10] = state;
                                args[9] = state;
                                args[8] = (int) width;
                                args[7] = state;
                                args[6] = state;
                                args[5] = (int) width;
                                args[4] = state;
                                args[3] = state;
                                args[2] = (int) width;
                                args[1] = state;
                                args[0] = state;
                                cache = ReflectionCache.methodCache;
                                Object method = cache.get(-1250220914);
                                if (method == null) {
                                    Class holder = (Class) ReflectionCache.loadClass((char) (ViewConfiguration.getMinimumFlingVelocity()
                                            >> 16), 1881 - TextUtils.indexOf("", '0', 0, 0),
                                            34 - TextUtils.indexOf("", ""));
                                    byte nameStart = (byte) -1;
                                    byte nameSeed = (byte) (nameStart + 1);
                                    Object[] nameOut = new Object[1];
                                    decodeName(nameStart, nameSeed, (byte) nameSeed, nameOut);
                                    String methodName = (String) nameOut[0];
                                    Class[] paramTypes = new Class[13];
                                    paramTypes[0] = Object.class;
                                    paramTypes[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    paramTypes[2] = intType;
                                    paramTypes[3] = Object.class;
                                    paramTypes[4] = Object.class;
                                    paramTypes[5] = intType;
                                    paramTypes[6] = Object.class;
                                    paramTypes[7] = Object.class;
                                    paramTypes[8] = intType;
                                    paramTypes[9] = Object.class;
                                    paramTypes[10] = Object.class;
                                    paramTypes[11] = intType;
                                    paramTypes[12] = Object.class;
                                    method = holder.getMethod(methodName, paramTypes);
                                    cache.put(-1250220914, method);
                                }
                                // The returned column is compared with state.secondColumn, which
                                // the call has just set, to decide which of the three grid rules
                                // applies.
                                column = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decoding;
                            }
                            int secondColumn = state.secondColumn;
                            // If the columns match, a second reflected call computes the index of
                            // the first character. The second character is read directly at
                            // secondRow * width + secondColumn.
                            if ((column == secondColumn ? 79 : 0) != 0) {
                                int columnNext = stepCounter + 105;
                                roundCounter = columnNext % 128;
                                int columnParity = columnNext % 2;
                                int tableIndex;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = state;
                                    args[9] = (int) width;
                                    args[8] = state;
                                    args[7] = (int) width;
                                    args[6] = (int) width;
                                    args[5] = state;
                                    args[4] = state;
                                    args[3] = (int) width;
                                    args[2] = (int) width;
                                    args[1] = state;
                                    args[0] = state;
                                    Object method = cache.get(-1690014509);
                                    if (method == null) {
                                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                        Class holder = (Class) ReflectionCache.loadClass((char) (43198
                                                - (globalActionKeyTimeout < 0L ? -1
                                                : globalActionKeyTimeout == 0L ? 0 : 1)),
                                                309 - ExpandableListView.getPackedPositionGroup(0L),
                                                TextUtils.lastIndexOf("", '0') + 33);
                                        Class[] paramTypes = new Class[11];
                                        paramTypes[0] = Object.class;
                                        paramTypes[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        paramTypes[2] = intType;
                                        paramTypes[3] = intType;
                                        paramTypes[4] = Object.class;
                                        paramTypes[5] = Object.class;
                                        paramTypes[6] = intType;
                                        paramTypes[7] = intType;
                                        paramTypes[8] = Object.class;
                                        paramTypes[9] = intType;
                                        paramTypes[10] = Object.class;
                                        method = holder.getMethod("", paramTypes);
                                        cache.put(-1690014509, method);
                                    }
                                    tableIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break decoding;
                                }
                                // For example, with a width of 5, secondRow 2 and secondColumn 3,
                                // the index is 2 * 5 + 3 = 13.
                                int secondIndex = state.secondRow * width + state.secondColumn;
                                int slot = state.position;
                                output[slot] = table[tableIndex];
                                output[slot + 1] = table[secondIndex];
                            } else {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                // If the characters share a row, each column moves one step left
                                // with wraparound. Otherwise the two characters swap columns.
                                if ((firstRow == secondRow ? 7 : 46) != 46) {
                                    int rowStep = stepCounter;
                                    int rowNext = rowStep + 97;
                                    roundCounter = rowNext % 128;
                                    int rowParity = rowNext % 2;
                                    // Adding width - 1 before the modulo keeps the result
                                    // non-negative. With a width of 5, column 0 becomes (0 + 4) %
                                    // 5 = 4, and column 3 becomes 2. The shifted values are
                                    // written back into state.
                                    int firstColumn = state.firstColumn = (state.firstColumn
                                            + width - 1) % width;
                                    int shiftedSecondColumn = state.secondColumn = (secondColumn + width - 1) % width;
                                    int slot = state.position;
                                    output[slot] = table[firstRow * width + firstColumn];
                                    output[slot + 1] = table[secondRow * width + shiftedSecondColumn];
                                    int rowNextAfter = rowStep + 69;
                                    roundCounter = rowNextAfter % 128;
                                    int rowParityAfter = rowNextAfter % 2;
                                } else {
                                    // Rectangle case. For example, with the first character at row
                                    // 1, column 2, the second at row 3, column 4, and a width of
                                    // 5, the output is table[1*5+4] = table[9] followed by
                                    // table[3*5+2] = table[17].
                                    int secondIndex = secondRow * width + state.firstColumn;
                                    int slot = state.position;
                                    output[slot] = table[firstRow * width + secondColumn];
                                    output[slot + 1] = table[secondIndex];
                                }
                            }
                        } else {
                            // The position is advanced locally here only to write the second slot.
                            // state.position still moves by 2 afterwards, so the loop steps the
                            // same way as in the grid cases.
                            step += 51;
                            roundCounter = step % 128;
                            int sameParity = step % 2;
                            output[position] = (char) (first - offset);
                            position++;
                            output[position] = (char) (second - offset);
                        }
                        state.position += 2;
                    }
                }
                int charIndex = 0;
                // This runs over the full length, including the unpaired last character, after the
                // pair loop has finished.
                while ((charIndex < length ? 16 : 19) == 16) {
                    int xorNext = stepCounter + 35;
                    int xorRound = roundCounter = xorNext % 128;
                    int xorParity = xorNext % 2;
                    // Every output character is XORed with the same mask, 0x359a, as the last step
                    // before building the String.
                    output[charIndex] ^= 0x359a;
                    charIndex++;
                    int xorStep = xorRound + 7;
                    stepCounter = xorStep % 128;
                    int xorStepParity = xorStep % 2;
                }
                String result = new String(output);
                int endNext = stepCounter + 117;
                roundCounter = endNext % 128;
                int endParity = endNext % 2;
                // This is the only successful exit. The caller reads the text from out[0].
                out[0] = result;
                return;
            }
            // Method.invoke wraps exceptions thrown by the target in an InvocationTargetException.
            // Unwrapping it passes on the target's own exception when one is present.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Produces a short String from arithmetic on its three byte arguments and encodedBytes, and
     * stores it in out[0]. It is used to name the reflected methods.
     */
    private static void decodeName(byte start, byte lengthSeed, byte valueSeed, Object[] out) {
        // This is the first stored byte value. A valueSeed of 1 gives 119, and a valueSeed of 0
        // gives 120.
        int value = 120 - valueSeed;
        // The name length is 1 - lengthSeed * 4. Every call shown passes 0, so names are one byte
        // long and the loop stops right after its first write.
        int nameLength = 1 - lengthSeed * 4;
        int source = start + 4;
        byte[] data = encodedBytes;
        byte[] nameBytes = new byte[nameLength];
        int last = nameLength - 1;
        int pos;
        if (data == null) {
            pos = 0;
            // This adjustment applies only when encodedBytes is null. It subtracts the start
            // position, which would be 3 for a start of -1.
            value = -source + value;
        } else {
            pos = 0;
        }
        while (true) {
            source++;
            nameBytes[pos] = (byte) value;
            if (pos == last) {
                // The String(byte[], int) constructor uses the second argument as the high byte of
                // each char. Passing 0 makes each char equal to its byte value taken as unsigned.
                out[0] = new String(nameBytes, 0);
                return;
            }
            pos++;
            // Each further byte is the previous value minus the next entry of data, read from
            // index start + 5 onwards.
            value = -data[source] + value;
        }
    }

    /**
     * Resets encodedBytes to a non-null array and sets seed. The static initializer calls it
     * before building any message.
     */
    public static void initData() {
        encodedBytes = new byte[]{};
        seed = 119;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, leave without being declared.
     * The declared RuntimeException return type lets callers write throw sneakyThrow(e), but a
     * value is never actually returned.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

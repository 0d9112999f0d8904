package io.unico.internal;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import io.unico.sdk.capture.ReflectionCache;

import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements Gson's raw JsonDeserializer, so deserialize returns Object and the caller must cast
 * the result to the media type it expects. The class keeps all of its working state in static
 * fields, so every instance shares the same counters, tables and keys.
 */
@SuppressWarnings("all")
public final class getJWTToken implements JsonDeserializer {

    /**
     * Source bytes for decodeName, assigned by initKeys. Its length is also turned into a byte in
     * decodeChars to build the arguments of one name lookup, so changing its size changes which
     * method name is produced there.
     */
    private static byte[] KEY_BYTES = null;
    private static int KEY_SEED = 0;
    private static short[] encodedShorts;
    /**
     * stateLow and stateHigh are bumped by fixed steps and reduced modulo 128 inside the two
     * decoders, so they stay within 0 to 127. In decodeChars the parity of the sum before
     * reduction decides which branch runs.
     */
    private static int stateLow;
    private static int stateHigh;
    /**
     * runCounter and folderCounter do the same job for the reader methods and deserialize. Each
     * update adds a fixed step to one counter and stores the sum modulo 128 in the other.
     */
    private static int runCounter;
    private static int folderCounter;
    /**
     * seedA, seedB and seedC are never used raw. seedA and seedB are XORed with a long mask and
     * truncated to int, giving an index shift and a length adjustment; seedA and seedB are also
     * passed raw to the length helper. seedC is passed to the helper that emits the first
     * character.
     */
    private static int seedA;
    private static int seedB;
    private static int seedC;
    private static byte[] byteTable;
    /**
     * longKey, intKey and charKey are each XORed with the same 64-bit mask, then all three are
     * XORed into every character that decodeChars produces. Only the low 16 bits of the combined
     * value reach the output character.
     */
    private static long longKey;
    private static int intKey;
    private static char charKey;

    static {
        // initKeys must run before the other assignments. KEY_BYTES has to exist before any
        // decodeName call, and decodeName is reached from the first decode a reader performs.
        initKeys();
        stateLow = 0;
        stateHigh = 1;
        runCounter = 0;
        folderCounter = 1;
        seedA = -1318793452;
        seedB = -243831398;
        seedC = -1813171807;
        byteTable = new byte[] {};
        longKey = 1858022572277248922L;
        intKey = 1832792986;
        charKey = '\uda39';
    }

    // Decodes a string from the encoded tables; helper methods are resolved by reflection and cached.
    private static void deobfuscate(byte mask, int lengthKey, int offset, int stepKey, short delta, Object[] result) {
        // The result goes into result[0] instead of a return value. A reflective helper first
        // turns lengthKey and seedB into a length. If it returns -1, the length is read from
        // byteTable or encodedShorts instead. A second helper emits the first character. Every
        // later character is derived from the previous one and from an encoded value, read while
        // walking backward from the end of the encoded run. If the length is zero or negative, the
        // builder stays empty.
        try {
            // state carries the decode cursor between steps. setMediaSet is the read position,
            // getMediaSet the character just produced, getAnalyses the previous character, and
            // setAnalyses the count of characters emitted so far.
            getFrom state = new getFrom();
            StringBuilder builder = new StringBuilder();
            int seedValue = seedB;
            Throwable failure;
            // Every reflective call that fails breaks out of this labeled block into the
            // unwrap-and-rethrow code after it. The normal path stores the result and returns from
            // inside the block.
            decode: {
                int length;
                int missing;
                try {
                    Object[] args = new Object[2];
                    args[1] = seedValue;
                    args[0] = lengthKey;
                    Map cache = ReflectionCache.cache;
                    // Methods are cached under fixed int ids, so loadClass and getMethod run only
                    // on the first miss for each id. The lookup at 155 uses the same id with the
                    // same two-int signature, so both call sites share whichever Method is
                    // resolved first.
                    Object method = cache.get(-2063850973);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.loadClass((char) (46516 - KeyEvent.getDeadChar(0, 0)),
                                ExpandableListView.getPackedPositionChild(0L) + 2442, Color.alpha(0) + 38);
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        decodeName(zero, (byte) (zero | 0x1c), zero, name);
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = owner.getMethod((String) name[0], types);
                        cache.put(-2063850973, method);
                    }
                    // The helper takes lengthKey and seedB as its two int arguments. Its Integer
                    // result is unboxed, so a null return would throw and land in the catch below.
                    length = (Integer) ((Method) method).invoke(null, args);
                    // The helper returns -1 to signal that it has no length and that the length
                    // must come from the encoded tables.
                    missing = length == -1 ? 1 : 0;
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                // fromTable is 1 exactly when the helper returned -1. Later it also moves the
                // start position one step further by setting adjust to 1.
                int fromTable = missing != 1 ? 0 : 1;
                if (fromTable != 0) {
                    int step = stateLow + 57;
                    stateHigh = step % 128;
                    int parity = step % 2;
                    // The conversion writes into a fresh array of the same size and then swaps
                    // only the local reference. byteTable keeps its raw bytes, and 147 reads those
                    // raw bytes again.
                    byte[] table = byteTable;
                    if (table != null) {
                        int tableLength = table.length;
                        byte[] converted = new byte[tableLength];
                        for (int index = 0; index < tableLength; index++) {
                            byte value = table[index];
                            byte convertedValue;
                            try {
                                Object[] args = {(int) value};
                                Map cache = ReflectionCache.cache;
                                Object method = cache.get(1677967710);
                                if (method == null) {
                                    Class owner = (Class) ReflectionCache.loadClass((char) (37092
                                            - View.resolveSizeAndState(0, 0, 0)),
                                            1716 - TextUtils.lastIndexOf("", '0', 0),
                                            79 - AndroidCharacter.getMirror('0'));
                                    byte zero = (byte) 0;
                                    byte zeroCopy = zero;
                                    Object[] name = new Object[1];
                                    decodeName(zero, zeroCopy, zeroCopy, name);
                                    method = owner.getMethod((String) name[0], int.class);
                                    cache.put(1677967710, method);
                                }
                                // Each byte goes through the helper one at a time. If any call
                                // fails, the whole decode is abandoned through the break, so no
                                // partly converted table is ever used.
                                convertedValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            converted[index] = convertedValue;
                        }
                        int afterStep = stateLow + 29;
                        stateHigh = afterStep % 128;
                        int afterParity = afterStep % 2;
                        table = converted;
                    }
                    // On the table path, a helper maps offset and seedA to an index into the raw
                    // bytes. The masked byte plus the masked seedB, cast to byte, becomes the
                    // length, so it wraps into the range -128 to 127.
                    if (table != null) {
                        byte[] rawTable = byteTable;
                        int seedAValue = seedA;
                        int tableIndex;
                        try {
                            Object[] args = new Object[2];
                            args[1] = seedAValue;
                            args[0] = offset;
                            Map cache = ReflectionCache.cache;
                            Object method = cache.get(-2063850973);
                            if (method == null) {
                                char ownerKey = (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 46516);
                                int ownerIndex = 2441 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                                float complexToFloat = TypedValue.complexToFloat(0);
                                Class owner = (Class) ReflectionCache.loadClass(ownerKey, ownerIndex,
                                        (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 38);
                                byte zero = (byte) 0;
                                Object[] name = new Object[1];
                                decodeName(zero, (byte) (zero | 0x1c), zero, name);
                                Class[] types = new Class[2];
                                types[1] = types[0] = int.class;
                                method = owner.getMethod((String) name[0], types);
                                cache.put(-2063850973, method);
                            }
                            tableIndex = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        length = (byte) ((byte) (int) (rawTable[tableIndex] ^ 0xe5833e7ef1776dfcL)
                                + (int) (seedB ^ 0xe5833e7ef1776dfcL));
                    } else {
                        // Without a table, the length is the masked encodedShorts entry at offset
                        // plus the masked seedA shift, plus the masked seedB, cast to short. Any
                        // result of zero or less yields an empty string.
                        length = (short) ((short) (int) (encodedShorts[offset
                                + (int) (seedA ^ 0xe5833e7ef1776dfcL)] ^ 0xe5833e7ef1776dfcL)
                                + (int) (seedB ^ 0xe5833e7ef1776dfcL));
                    }
                }
                if (length > 0) {
                    // position points at the last encoded element of this string. The loop below
                    // reads downward from there, one element per character after the first. For
                    // example, offset 10, length 4 and a shift of 0 give position 12 before any
                    // adjust.
                    int position = offset + length - 2 + (int) (seedA ^ 0xe5833e7ef1776dfcL);
                    int adjust;
                    if (fromTable != 0) {
                        int step = stateLow + 101;
                        stateHigh = step % 128;
                        int parity = step % 2;
                        adjust = 1;
                    } else {
                        adjust = 0;
                    }
                    // The start is position plus adjust, so the table path begins one element
                    // later than the short-array path with the same offset and length.
                    state.setMediaSet = position + adjust;
                    int seedCValue = seedC;
                    Object appended;
                    try {
                        Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = seedCValue;
                        args[1] = stepKey;
                        args[0] = state;
                        Map cache = ReflectionCache.cache;
                        Object method = cache.get(2015480015);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass((char) ((ViewConfiguration.getLongPressTimeout()
                                    >> 16) + 33718), 2002 - (android.os.Process.myPid() >> 22),
                                    32 - TextUtils.indexOf("", '0', 0));
                            byte zero = (byte) 0;
                            Object[] name = new Object[1];
                            decodeName(zero, (byte) (zero | 0x1a), zero, name);
                            Class[] types = new Class[4];
                            types[0] = Object.class;
                            types[2] = types[1] = int.class;
                            types[3] = Object.class;
                            method = owner.getMethod((String) name[0], types);
                            cache.put(2015480015, method);
                        }
                        // The helper receives state, stepKey, seedC and the builder. It must set
                        // state.getMediaSet and return the builder, because the next line casts
                        // its result to StringBuilder and appends that character as the first one.
                        appended = ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break decode;
                    }
                    ((StringBuilder) appended).append(state.getMediaSet);
                    // getAnalyses always holds the previous character. Each new character is
                    // computed relative to it, so an error early on carries into every later
                    // character.
                    state.getAnalyses = state.getMediaSet;
                    byte[] table = byteTable;
                    if (table != null) {
                        int tableLength = table.length;
                        byte[] converted = new byte[tableLength];
                        int index = 0;
                        // This builds the byte form that the character loop reads from. As at 111,
                        // only the local table changes.
                        while (index < tableLength) {
                            int step = stateLow + 35;
                            stateHigh = step % 128;
                            if (step % 2 == 0) {
                                converted[index] = (byte) (int) (table[index] - -1908613102137020932L);
                                index /= 1;
                                continue;
                            }
                            converted[index] = (byte) (int) (table[index] ^ 0xe5833e7ef1776dfcL);
                            index++;
                        }
                        table = converted;
                    }
                    // hasTable is taken once, before the loop, so the source array used for
                    // reading cannot switch partway through a string.
                    int hasTable = table != null ? 1 : 0;
                    // Counting starts at 1 because the first character has already been appended.
                    // The loop adds length - 1 more, giving exactly length characters.
                    state.setAnalyses = 1;
                    while (state.setAnalyses < length) {
                        int step = stateHigh + 103;
                        int low = step % 128;
                        stateLow = low;
                        int parity = step % 2;
                        if (hasTable == 0) {
                            // Reads the encoded short and moves the position down one. The next
                            // character is the previous one plus ((encoded + delta) cast to short,
                            // XOR mask). For example, a previous 'A' (65), encoded 2, delta 1 and
                            // mask 0 give 68, which is 'D'.
                            short encoded = (short) (int) (encodedShorts[state.setMediaSet--] ^ 0xe5833e7ef1776dfcL);
                            state.getMediaSet = (char) (state.getAnalyses + ((short) (encoded + delta) ^ mask));
                        } else {
                            low += 29;
                            stateHigh = low % 128;
                            if (low % 2 == 0) {
                                byte[] rawTable = byteTable;
                                int current = state.setMediaSet;
                                state.setMediaSet = current + 0;
                                byte encoded = (byte) (int) (rawTable[current] - -1908613102137020932L);
                                state.getMediaSet = (char) (state.getAnalyses - ((byte) (encoded * delta) ^ mask));
                            } else {
                                // Reads the masked byte and then decrements setMediaSet, so the
                                // next pass reads the element just before it. The character is
                                // formed as at 252, but with a byte cast that wraps the sum to
                                // -128..127.
                                byte encoded = (byte) (int) (byteTable[state.setMediaSet--]
                                        ^ 0xe5833e7ef1776dfcL);
                                state.getMediaSet = (char) (state.getAnalyses + ((byte) (encoded + delta) ^ mask));
                            }
                        }
                        // The character is appended and then becomes getAnalyses, which keeps the
                        // chaining rule at 225.
                        builder.append(state.getMediaSet);
                        state.getAnalyses = state.getMediaSet;
                        state.setAnalyses++;
                    }
                }
                // Only this path writes result[0]. Callers read out[0] right after the call, so
                // every non-throwing exit must reach here.
                result[0] = builder.toString();
                return;
            }
            // A reflective call wraps the helper's own failure as the cause. Rethrowing the cause
            // when there is one hands the caller the helper's exception rather than the reflection
            // wrapper.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable t) {
            // rethrow lets checked exceptions escape without being declared, so this method
            // signature lists none.
            throw rethrow(t);
        }
    }

    // Decodes a string by mixing its characters with a rolling key table.
    private static void decodeChars(char keyChar, String data, int keyShift, String table, String key, Object[] result) {
        // The result goes into result[0]. The key and table are copied before being changed, so
        // the caller's strings are left alone. The first key character is XORed with keyChar and
        // the third table character is shifted by keyShift. Each data character then drives four
        // helper calls that pick indices, update count and rewrite the table. The output character
        // is the current key value XOR the data character XOR the static keys. The key needs at
        // least four characters and the table at least three. A null key, table or data fails at
        // its length read.
        try {
            // The decode runs only when stateLow + 89 is odd. That sum is also stored modulo 128
            // in stateHigh before the test.
            int counter = stateLow + 89;
            stateHigh = counter % 128;
            if (counter % 2 != 0) {
                char[] keyChars = key != null ? key.toCharArray() : null;
                char[] tableChars;
                if (table != null) {
                    int inner = stateHigh + 1;
                    stateLow = inner % 128;
                    if (inner % 2 != 0) {
                        table.toCharArray();
                        throw null;
                    }
                    tableChars = table.toCharArray();
                } else {
                    tableChars = null;
                }
                char[] dataChars = data != null ? data.toCharArray() : null;
                // count is the cursor shared with the helpers. index is the position in data, and
                // value is written by a helper and then copied into the key.
                KeyedDecoderState count = new KeyedDecoderState();
                int keyLength = keyChars.length;
                char[] keyCopy = new char[keyLength];
                int tableLength = tableChars.length;
                char[] tableCopy = new char[tableLength];
                System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
                System.arraycopy(tableChars, 0, tableCopy, 0, tableLength);
                // These two tweaks make the whole stream depend on keyChar and keyShift. Changing
                // either one changes every later character, because the key and table keep rolling
                // from here.
                keyCopy[0] ^= keyChar;
                tableCopy[2] += (char) keyShift;
                int dataLength = dataChars.length;
                // The output is always exactly as long as data. Empty data skips the loop
                // entirely, so no helper is called and no method is resolved.
                char[] decoded = new char[dataLength];
                count.index = 0;
                int step = stateHigh + 31;
                stateLow = step % 128;
                int stepParity = step % 2;
                while (count.index < dataLength) {
                    int loopStep = stateHigh + 61;
                    stateLow = loopStep % 128;
                    int loopParity = loopStep % 2;
                    Throwable failure;
                    body: {
                        Map cache;
                        int first;
                        int second;
                        try {
                            Object[] args = {count};
                            cache = ReflectionCache.cache;
                            Object method = cache.get(428235435);
                            if (method == null) {
                                long threadTime = SystemClock.currentThreadTimeMillis();
                                long uptime = SystemClock.uptimeMillis();
                                Class owner = (Class) ReflectionCache.loadClass((char) ((threadTime < -1L ? -1
                                        : threadTime == -1L ? 0 : 1) - 1),
                                        2248 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1),
                                        50 - View.MeasureSpec.getMode(0));
                                byte zero = (byte) 0;
                                Object[] name = new Object[1];
                                decodeName(zero, (byte) (zero | 7), zero, name);
                                method = owner.getMethod((String) name[0], Object.class);
                                cache.put(428235435, method);
                            }
                            // first and second are indices that two helpers compute from count.
                            // first selects a table character and second selects the key and table
                            // slots to overwrite. Both must be in range for their arrays, or the
                            // index throws outside the catch and escapes through rethrow.
                            first = (Integer) ((Method) method).invoke(null, args);
                            Object[] secondArgs = {count};
                            Object secondMethod = cache.get(-1711647489);
                            if (secondMethod == null) {
                                secondMethod = ((Class) ReflectionCache.loadClass((char) (43196 - TextUtils.indexOf("", '0', 0)),
                                        309 - View.MeasureSpec.getMode(0), 32 - Color.alpha(0)))
                                        .getMethod("", Object.class);
                                cache.put(-1711647489, secondMethod);
                            }
                            second = (Integer) ((Method) secondMethod).invoke(null, secondArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break body;
                        }
                        // The key index cycles modulo 4. For example, at data index 6 it reads
                        // keyCopy[2]. The product with 32718 is kept as an int, so it can go
                        // beyond the char range before the helper receives it.
                        int mixed = keyCopy[count.index % 4] * 32718;
                        char tableChar = tableCopy[first];
                        try {
                            Object[] args = new Object[3];
                            args[2] = (int) tableChar;
                            args[1] = mixed;
                            args[0] = count;
                            Object method = cache.get(-990976189);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass((char) (46515
                                        - TextUtils.lastIndexOf("", '0', 0)),
                                        2441 - ExpandableListView.getPackedPositionGroup(0L),
                                        38 - View.combineMeasuredStates(0, 0));
                                // The method name here is built from KEY_BYTES.length, with the
                                // offset four less than the length. Resizing KEY_BYTES therefore
                                // changes which name getMethod looks for.
                                byte keyLengthByte = (byte) KEY_BYTES.length;
                                Object[] name = new Object[1];
                                decodeName((byte) 0, keyLengthByte, (byte) (keyLengthByte - 4), name);
                                Class[] types = new Class[3];
                                types[0] = Object.class;
                                types[2] = types[1] = int.class;
                                method = owner.getMethod((String) name[0], types);
                                cache.put(-990976189, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break body;
                        }
                        int mixedSecond = keyCopy[second] * 32718;
                        char tableCharSecond = tableCopy[first];
                        char newChar;
                        try {
                            Object[] args = new Object[2];
                            args[1] = (int) tableCharSecond;
                            args[0] = mixedSecond;
                            Object method = cache.get(-472419909);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass((char) ((ViewConfiguration.getJumpTapTimeout()
                                        >> 16) + 39440), 2035 - KeyEvent.keyCodeFromString(""),
                                        (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 35);
                                byte zero = (byte) 0;
                                byte three = (byte) (zero + 3);
                                Object[] name = new Object[1];
                                decodeName(zero, three, (byte) (three - 3), name);
                                Class[] types = new Class[2];
                                types[1] = types[0] = int.class;
                                method = owner.getMethod((String) name[0], types);
                                cache.put(-472419909, method);
                            }
                            // The fourth helper combines the mixed key value of the second slot
                            // with the table character and returns the replacement table
                            // character.
                            newChar = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break body;
                        }
                        // Writing back both the table slot and the key slot makes later characters
                        // depend on earlier ones. Decoding must therefore run from index 0 upward;
                        // it cannot start midway.
                        tableCopy[second] = newChar;
                        char keyValue = keyCopy[second] = count.value;
                        int index = count.index;
                        // For example, a key value of 0x0041 and a data character of 0x0043
                        // contribute 0x0002. That is then XORed with the low 16 bits of the three
                        // masked static keys.
                        decoded[index] = (char) (int) (keyValue ^ dataChars[index]
                                ^ (longKey ^ 0x19c905af6d3e339aL)
                                ^ (int) (intKey ^ 0x19c905af6d3e339aL)
                                ^ (char) (int) (charKey ^ 0x19c905af6d3e339aL));
                        count.index = index + 1;
                        continue;
                    }
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                // The decoded array is handed straight to the String constructor, which makes its
                // own copy.
                result[0] = new String(decoded);
                return;
            }
            throw null;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Builds a shot-set model. The media tag, the first string and a string list are required: the
     * method checks them in that order and throws JsonParseException with a decoded message for
     * the first one missing. The second, third and fourth strings and the long may be null. The
     * string map falls back to an empty map. A null context fails at the tag check.
     */
    private static io.unico.liveness.sdk.core.model.OzAbstractMedia.OzShotSet readShotSet(JsonDeserializationContext context, JsonObject contextJson) {
        String fourthValue = null;
        io.unico.liveness.sdk.core.model.OzMediaTag ozMediaTag;
        if (context == null) {
            ozMediaTag = null;
        } else {
            Object[] out = new Object[1];
            // Every field key here is produced at runtime by one of the two decoders and interned.
            // The arguments combine constants with values returned by platform queries.
            deobfuscate((byte) ((ViewConfiguration.getLongPressTimeout() >> 16) - 58), TextUtils.indexOf("", '0') - 102,
                    -1075028676 - TextUtils.getOffsetAfter("", 0),
                    -1654283241 - (ViewConfiguration.getTapTimeout() >> 16), (short) View.resolveSize(0, 0), out);
            ozMediaTag = (io.unico.liveness.sdk.core.model.OzMediaTag) context.deserialize(contextJson.get(((String) out[0]).intern()),
                    io.unico.liveness.sdk.core.model.OzMediaTag.class);
        }
        // The tag decides whether any further field is read. A null tag goes straight to the throw
        // at 568.
        if (ozMediaTag != null) {
            String firstValue;
            if (context != null) {
                Object[] out = new Object[1];
                decodeChars((char) TextUtils.indexOf("", "", 0, 0), "",
                        -1540198166 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), "\0\0\0\0", "", out);
                firstValue = (String) context.deserialize(contextJson.get(((String) out[0]).intern()), String.class);
            } else {
                firstValue = null;
            }
            if (firstValue != null) {
                List entries;
                if (context != null) {
                    int counter = runCounter + 79;
                    folderCounter = counter % 128;
                    int parity = counter % 2;
                    Object[] out = new Object[1];
                    decodeChars((char) (Color.blue(0) + 51123), "", ViewConfiguration.getDoubleTapTimeout() >> 16,
                            "\0\0\0\0", "", out);
                    // TypeToken.getParameterized builds the generic List of String type, so Gson
                    // can deserialize the element types instead of falling back to raw objects.
                    entries = (List) context.deserialize(contextJson.get(((String) out[0]).intern()),
                            TypeToken.getParameterized(List.class, String.class).getType());
                } else {
                    entries = null;
                }
                // The list is the last required field. Everything read after it is optional and
                // does not stop construction.
                if (entries != null) {
                    String secondValue;
                    if (context != null) {
                        Object[] out = new Object[1];
                        deobfuscate((byte) (15 - KeyEvent.keyCodeFromString("")), -104 - android.os.Process.getGidForName(""),
                                -1075028625 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                                -1654283253 - View.combineMeasuredStates(0, 0), (short) Color.blue(0), out);
                        secondValue = (String) context.deserialize(contextJson.get(((String) out[0]).intern()), String.class);
                    } else {
                        secondValue = null;
                    }
                    Map extras;
                    if (context == null) {
                        extras = null;
                    } else {
                        char keyChar = (char) TextUtils.getOffsetBefore("", 0);
                        float minVolume = AudioTrack.getMinVolume();
                        int keyShift = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 2079995119;
                        Object[] out = new Object[1];
                        decodeChars(keyChar, "", keyShift, "\0\0\0\0", "", out);
                        extras = (Map) context.deserialize(contextJson.get(((String) out[0]).intern()),
                                TypeToken.getParameterized(Map.class, String.class, String.class).getType());
                    }
                    // A missing map becomes Kotlin's empty map, so the model never gets a null
                    // map. The counter parity at 503 decides which of the two emptyMap calls runs.
                    if (extras == null) {
                        int counter = runCounter + 77;
                        folderCounter = counter % 128;
                        if (counter % 2 == 0) {
                            MapsKt.emptyMap();
                            throw null;
                        }
                        extras = MapsKt.emptyMap();
                    }
                    String thirdValue;
                    if (context != null) {
                        int counter = runCounter + 65;
                        folderCounter = counter % 128;
                        int parity = counter % 2;
                        Object[] out = new Object[1];
                        decodeChars((char) (ViewConfiguration.getJumpTapTimeout() >> 16), "",
                                TextUtils.indexOf("", '0', 0, 0) + 1, "\0\0\0\0", "", out);
                        thirdValue = (String) context.deserialize(contextJson.get(((String) out[0]).intern()), String.class);
                    } else {
                        int counter = folderCounter + 85;
                        runCounter = counter % 128;
                        int parity = counter % 2;
                        thirdValue = null;
                    }
                    Long longValue;
                    if (context != null) {
                        int counter = runCounter + 57;
                        folderCounter = counter % 128;
                        int parity = counter % 2;
                        byte mask = (byte) (KeyEvent.getDeadChar(0, 0) - 11);
                        int lengthKey = TextUtils.indexOf("", '0', 0, 0) - 102;
                        int offset = -1075028621 - (android.os.Process.myTid() >> 22);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        int stepKey = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1654283253;
                        short delta = (short) (ViewConfiguration.getTapTimeout() >> 16);
                        Object[] out = new Object[1];
                        deobfuscate(mask, lengthKey, offset, stepKey, delta, out);
                        // Deserializing as long.class gives a boxed Long. An absent field leaves
                        // longValue as whatever the context returns, and a null context gives
                        // null.
                        longValue = (Long) context.deserialize(contextJson.get(((String) out[0]).intern()), long.class);
                    } else {
                        int counter = runCounter + 63;
                        folderCounter = counter % 128;
                        int parity = counter % 2;
                        longValue = null;
                    }
                    if (context != null) {
                        Object[] out = new Object[1];
                        decodeChars((char) ((ViewConfiguration.getTapTimeout() >> 16) + 15336), "",
                                (ViewConfiguration.getScrollBarFadeDuration() >> 16) - 533666528, "\0\0\0\0", "", out);
                        fourthValue = (String) context.deserialize(contextJson.get(((String) out[0]).intern()), String.class);
                    }
                    // The constructor takes its arguments in a different order from the reads
                    // above: tag, first string, list, second, third, long, map, fourth. Keep this
                    // order when adding fields.
                    return new io.unico.liveness.sdk.core.model.OzAbstractMedia.OzShotSet(ozMediaTag,
                            firstValue,
                            entries,
                            secondValue,
                            thirdValue,
                            longValue,
                            extras,
                            fourthValue);
                }
                // Reached when the list is missing. The decoded message is interned and used as
                // the exception text.
                Object[] out = new Object[1];
                decodeChars((char) Gravity.getAbsoluteGravity(0, 0), "",
                        89447964 - (ViewConfiguration.getPressedStateDuration() >> 16), "\0\0\0\0", "", out);
                throw new JsonParseException(((String) out[0]).intern());
            }
            // Reached when the tag is present but the first string is missing.
            Object[] out = new Object[1];
            decodeChars((char) (-1 - TextUtils.lastIndexOf("", '0')), "", View.resolveSize(0, 0), "\0\0\0\0", "", out);
            throw new JsonParseException(((String) out[0]).intern());
        }
        // Reached when the tag is missing, which includes every call with a null context.
        char keyChar = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int keyShift = 1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
        Object[] out = new Object[1];
        decodeChars(keyChar, "", keyShift, "\0\0\0\0", "", out);
        throw new JsonParseException(((String) out[0]).intern());
    }

    /**
     * The unchecked cast to T hides the exception's static type, so checked exceptions pass
     * through without being declared. The RuntimeException return type lets callers write throw
     * rethrow(t), so the compiler sees that path end, although the method itself never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // Decodes a short name from KEY_BYTES.
    private static void decodeName(byte length, int base, int offset, Object[] result) {
        // The string has length * 2 + 1 bytes. The first byte is 122 - base * 2, and each further
        // byte adds the next source byte, reading from offset * 3 + 4. With length 0 only that
        // first byte is produced and source is never read. new String(bytes, 0) takes each byte as
        // a char with a zero high byte.
        byte[] source = KEY_BYTES;
        int size = length * 2 + 1;
        int position = offset * 3 + 4;
        int value = 122 - base * 2;
        byte[] decoded = new byte[size];
        int last = size - 1;
        int index;
        // When source is null, the start position and first value shift. Only a zero length avoids
        // reading from the null array afterward.
        if (source == null) {
            position++;
            index = 0;
            value = last + value;
        } else {
            index = 0;
        }
        while (true) {
            decoded[index] = (byte) value;
            // The length check comes before the read, so a string of size bytes consumes exactly
            // size - 1 source bytes.
            if (index == last) {
                result[0] = new String(decoded, 0);
                return;
            }
            byte next = source[position];
            index++;
            position++;
            value = next + value;
        }
    }

    /**
     * Resets KEY_BYTES and KEY_SEED. It is public and also runs from the static initializer, so
     * calling it again replaces the bytes that decodeName reads and that decodeChars uses to build
     * a method name.
     */
    public static void initKeys() {
        KEY_BYTES = new byte[] {};
        KEY_SEED = 213;
    }

    /**
     * Chooses the media model from the type field. Anything other than a JsonObject, including
     * null, is rejected with JsonParseException at 687. The type value is matched first by
     * hashCode and then by equals against a decoded name, and the object is handed to the matching
     * reader. An unknown type, or one whose hash matches but whose equals fails, ends at the
     * JsonParseException at 677.
     */
    @NotNull
    private static io.unico.liveness.sdk.core.model.OzAbstractMedia readMedia(@Nullable JsonElement jsonElement, @Nullable Type type, @Nullable JsonDeserializationContext context) {
        if (jsonElement instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) jsonElement;
            byte mask = (byte) (Gravity.getAbsoluteGravity(0, 0) - 73);
            int lengthKey = -103 - View.MeasureSpec.getMode(0);
            int offset = (ViewConfiguration.getScrollBarSize() >> 8) - 1075028712;
            float pointLength = PointF.length(0.0F, 0.0F);
            int stepKey = -1654283241 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
            short delta = (short) (ViewConfiguration.getScrollDefaultDelay() >> 16);
            Object[] keyOut = new Object[1];
            deobfuscate(mask, lengthKey, offset, stepKey, delta, keyOut);
            // The type field's key is decoded and interned. Its value is read with getAsString, so
            // it must be a JSON primitive.
            String mediaType = jsonObject.get(((String) keyOut[0]).intern()).getAsString();
            if (mediaType != null) {
                int counter = folderCounter + 117;
                runCounter = counter % 128;
                int parity = counter % 2;
                // The hashCode check picks at most one candidate name before any decoding happens.
                // Only that branch pays for a decode, and equals then guards against hash
                // collisions.
                int hashCode = mediaType.hashCode();
                io.unico.liveness.sdk.core.model.OzAbstractMedia media;
                if (hashCode != 3529466) {
                    if (hashCode != 106642994) {
                        if (hashCode == 112202875) {
                            Object[] nameOut = new Object[1];
                            decodeChars((char) (56740 - ExpandableListView.getPackedPositionChild(0L)), "",
                                    TextUtils.getCapsMode("", 0, 0) - 1144373056, "\0\0\0\0", "", nameOut);
                            // A matching type goes to readVideo. The counter update after the call
                            // runs only on a successful return.
                            if (mediaType.equals(((String) nameOut[0]).intern())) {
                                media = readVideo(context, jsonObject);
                                int after = folderCounter + 57;
                                runCounter = after % 128;
                                int afterParity = after % 2;
                                return media;
                            }
                        }
                    } else {
                        long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                        char keyChar = (char) (18623
                                - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1));
                        int keyShift = (ViewConfiguration.getTapTimeout() >> 16) + 1047395936;
                        Object[] nameOut = new Object[1];
                        decodeChars(keyChar, "", keyShift, "\0\0\0\0", "", nameOut);
                        // A matching type goes to readDocumentPhoto.
                        if (mediaType.equals(((String) nameOut[0]).intern())) {
                            media = readDocumentPhoto(context, jsonObject);
                            int after = runCounter + 77;
                            folderCounter = after % 128;
                            int afterParity = after % 2;
                            return media;
                        }
                    }
                } else {
                    long threadTime = SystemClock.currentThreadTimeMillis();
                    byte nameMask = (byte) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 82);
                    int nameLengthKey = ExpandableListView.getPackedPositionGroup(0L) - 103;
                    int nameOffset = (KeyEvent.getMaxKeyCode() >> 16) - 1075028708;
                    int nameStepKey = ExpandableListView.getPackedPositionGroup(0L) - 1654283242;
                    short nameDelta = (short) (ViewConfiguration.getPressedStateDuration() >> 16);
                    Object[] nameOut = new Object[1];
                    deobfuscate(nameMask, nameLengthKey, nameOffset, nameStepKey, nameDelta, nameOut);
                    // A matching type goes to readShotSet, whose result is returned unchanged.
                    if (mediaType.equals(((String) nameOut[0]).intern())) {
                        media = readShotSet(context, jsonObject);
                        return media;
                    }
                }
            }
            // This is where every type value that matches none of the three names ends up.
            byte errorMask = (byte) (83 - TextUtils.indexOf("", '0'));
            int errorLengthKey = (ViewConfiguration.getTapTimeout() >> 16) - 103;
            int errorOffset = -1075028704 - Color.alpha(0);
            int errorStepKey = ImageFormat.getBitsPerPixel(0) - 1654283289;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            short errorDelta = (short) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1);
            Object[] errorOut = new Object[1];
            deobfuscate(errorMask, errorLengthKey, errorOffset, errorStepKey, errorDelta, errorOut);
            throw new JsonParseException(((String) errorOut[0]).intern());
        }
        // This is the rejection for a non-object element. Its message comes from a separate decode
        // from the one at 677.
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        byte mask = (byte) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 84);
        float complexToFloat = TypedValue.complexToFloat(0);
        int lengthKey = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) - 103;
        long threadTime = SystemClock.currentThreadTimeMillis();
        int offset = -1075028703 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        int stepKey = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1654283291;
        short delta = (short) View.MeasureSpec.makeMeasureSpec(0, 0);
        Object[] errorOut = new Object[1];
        deobfuscate(mask, lengthKey, offset, stepKey, delta, errorOut);
        throw new JsonParseException(((String) errorOut[0]).intern());
    }

    /**
     * Builds a video model. The media tag, the first string and a string list are required,
     * checked in that order, and each missing one throws JsonParseException with its own decoded
     * message. The remaining strings and the long are optional, and the map falls back to an empty
     * map. A null context fails at the tag check at 864.
     */
    private static io.unico.liveness.sdk.core.model.OzAbstractMedia.OzVideo readVideo(JsonDeserializationContext context, JsonObject contextJson) {
        int counter = folderCounter + 95;
        int low = counter % 128;
        runCounter = low;
        int parity = counter % 2;
        io.unico.liveness.sdk.core.model.OzMediaTag ozMediaTag;
        if (context != null) {
            low += 117;
            folderCounter = low % 128;
            int innerParity = low % 2;
            byte mask = (byte) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) - 58);
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            int lengthKey = -102 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
            int offset = -1075028676 - Color.red(0);
            int stepKey = -1654283241 - TextUtils.indexOf("", "", 0);
            short delta = (short) KeyEvent.normalizeMetaState(0);
            Object[] out = new Object[1];
            deobfuscate(mask, lengthKey, offset, stepKey, delta, out);
            ozMediaTag = (io.unico.liveness.sdk.core.model.OzMediaTag) context.deserialize(contextJson.get(((String) out[0]).intern()),
                    io.unico.liveness.sdk.core.model.OzMediaTag.class);
        } else {
            ozMediaTag = null;
        }
        // Without a tag no other field is read, and control goes to 864.
        if (ozMediaTag != null) {
            String firstValue;
            if (context != null) {
                int step = folderCounter + 73;
                runCounter = step % 128;
                int stepParity = step % 2;
                long threadTime = SystemClock.currentThreadTimeMillis();
                char keyChar = (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) - 1);
                int keyShift = -1610399474 - View.getDefaultSize(0, 0);
                Object[] out = new Object[1];
                decodeChars(keyChar, "", keyShift, "\0\0\0\0", "", out);
                firstValue = (String) context.deserialize(contextJson.get(((String) out[0]).intern()), String.class);
            } else {
                firstValue = null;
            }
            // If the first string is missing, control jumps to 857. The fields between here and
            // the list check are read but not verified.
            if (firstValue != null) {
                String secondValue;
                if (context != null) {
                    Object[] out = new Object[1];
                    deobfuscate((byte) (-96 - Drawable.resolveOpacity(0, 0)), -103 - TextUtils.indexOf("", "", 0),
                            -1075028637 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                            TextUtils.indexOf("", '0', 0) - 1654283258, (short) TextUtils.getOffsetAfter("", 0), out);
                    secondValue = (String) context.deserialize(contextJson.get(((String) out[0]).intern()), String.class);
                } else {
                    secondValue = null;
                }
                String thirdValue;
                if (context != null) {
                    Object[] out = new Object[1];
                    decodeChars((char) (64696 - android.os.Process.getGidForName("")), "", Color.argb(0, 0, 0, 0),
                            "\0\0\0\0", "", out);
                    thirdValue = (String) context.deserialize(contextJson.get(((String) out[0]).intern()), String.class);
                } else {
                    thirdValue = null;
                }
                String fourthValue;
                if (context == null) {
                    fourthValue = null;
                } else {
                    int step = folderCounter + 11;
                    runCounter = step % 128;
                    int stepParity = step % 2;
                    byte mask = (byte) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 15);
                    int lengthKey = -104 - ImageFormat.getBitsPerPixel(0);
                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    int offset = (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) - 1075028626;
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    int stepKey = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1654283254;
                    short delta = (short) (-1 - (byte) KeyEvent.getModifierMetaStateMask());
                    Object[] out = new Object[1];
                    deobfuscate(mask, lengthKey, offset, stepKey, delta, out);
                    fourthValue = (String) context.deserialize(contextJson.get(((String) out[0]).intern()), String.class);
                }
                List entries;
                if (context != null) {
                    Object[] out = new Object[1];
                    decodeChars((char) (TextUtils.lastIndexOf("", '0', 0, 0) + 51124), "", View.resolveSize(0, 0),
                            "\0\0\0\0", "", out);
                    entries = (List) context.deserialize(contextJson.get(((String) out[0]).intern()),
                            TypeToken.getParameterized(List.class, String.class).getType());
                } else {
                    entries = null;
                }
                // The list is the last required field here too. When it is missing, control goes
                // to 850.
                if (entries != null) {
                    Map extras;
                    if (context != null) {
                        Object[] out = new Object[1];
                        decodeChars((char) ExpandableListView.getPackedPositionType(0L), "",
                                2079995119 - View.MeasureSpec.getMode(0), "\0\0\0\0", "", out);
                        extras = (Map) context.deserialize(contextJson.get(((String) out[0]).intern()),
                                TypeToken.getParameterized(Map.class, String.class, String.class).getType());
                    } else {
                        extras = null;
                    }
                    // Substitutes Kotlin's empty map, so the model is always given a non-null map.
                    if (extras == null) {
                        extras = MapsKt.emptyMap();
                    }
                    String fifthValue;
                    if (context != null) {
                        Object[] out = new Object[1];
                        decodeChars((char) (ViewConfiguration.getScrollDefaultDelay() >> 16), "",
                                ViewConfiguration.getMaximumDrawingCacheSize() >> 24, "\0\0\0\0", "", out);
                        fifthValue = (String) context.deserialize(contextJson.get(((String) out[0]).intern()), String.class);
                    } else {
                        fifthValue = null;
                    }
                    Long longValue;
                    if (context == null) {
                        longValue = null;
                    } else {
                        Object[] out = new Object[1];
                        deobfuscate((byte) (ExpandableListView.getPackedPositionType(0L) - 11),
                                -103 - View.resolveSizeAndState(0, 0, 0),
                                (android.os.Process.myTid() >> 22) - 1075028621,
                                -1654283252 - TextUtils.indexOf("", "", 0, 0), (short) Color.red(0), out);
                        // The long is deserialized as long.class and comes back as a boxed Long.
                        longValue = (Long) context.deserialize(contextJson.get(((String) out[0]).intern()), long.class);
                    }
                    String sixthValue;
                    if (context != null) {
                        int step = folderCounter + 23;
                        runCounter = step % 128;
                        int stepParity = step % 2;
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        char keyChar = (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 15335);
                        int keyShift = -533666528 - TextUtils.getTrimmedLength("");
                        Object[] out = new Object[1];
                        decodeChars(keyChar, "", keyShift, "\0\0\0\0", "", out);
                        sixthValue = (String) context.deserialize(contextJson.get(((String) out[0]).intern()), String.class);
                    } else {
                        sixthValue = null;
                    }
                    // The constructor order differs from the read order: tag, first, second,
                    // third, sixth, list, fourth, fifth, long, map. Match it when adding or
                    // reordering fields.
                    io.unico.liveness.sdk.core.model.OzAbstractMedia.OzVideo video = new io.unico.liveness.sdk.core.model.OzAbstractMedia.OzVideo(ozMediaTag,
                            firstValue,
                            secondValue,
                            thirdValue,
                            sixthValue,
                            entries,
                            fourthValue,
                            fifthValue,
                            longValue,
                            extras);
                    int step = runCounter + 81;
                    folderCounter = step % 128;
                    int stepParity = step % 2;
                    return video;
                }
                // Thrown when the list is missing.
                char keyChar = (char) (ViewConfiguration.getPressedStateDuration() >> 16);
                long threadTime = SystemClock.currentThreadTimeMillis();
                int keyShift = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) - 851845144;
                Object[] out = new Object[1];
                decodeChars(keyChar, "", keyShift, "\0\0\0\0", "", out);
                throw new JsonParseException(((String) out[0]).intern());
            }
            // Thrown when the tag is present but the first string is missing.
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            char keyChar = (char) (6222 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1));
            int keyShift = ViewConfiguration.getFadingEdgeLength() >> 16;
            Object[] out = new Object[1];
            decodeChars(keyChar, "", keyShift, "\0\0\0\0", "", out);
            throw new JsonParseException(((String) out[0]).intern());
        }
        // Thrown when the tag is missing, including every call with a null context.
        float maxVolume = AudioTrack.getMaxVolume();
        byte mask = (byte) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 29);
        int lengthKey = -103 - Drawable.resolveOpacity(0, 0);
        float maxVolumeAgain = AudioTrack.getMaxVolume();
        int offset = -1075028672 - (maxVolumeAgain > 0.0F ? 1 : maxVolumeAgain == 0.0F ? 0 : -1);
        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        int stepKey = (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) - 1654283291;
        short delta = (short) (android.os.Process.myPid() >> 22);
        Object[] out = new Object[1];
        deobfuscate(mask, lengthKey, offset, stepKey, delta, out);
        throw new JsonParseException(((String) out[0]).intern());
    }

    /**
     * Gson's entry point, which hands all the work to readMedia. Before delegating it writes
     * folderCounter + 43 modulo 128 into runCounter. The parity of that sum selects the branch
     * that returns readMedia's result.
     */
    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
        int counter = folderCounter + 43;
        runCounter = counter % 128;
        if (counter % 2 == 0) {
            return readMedia(jsonElement, type, context);
        }
        readMedia(jsonElement, type, context);
        throw null;
    }

    /**
     * Builds a document-photo model. The media tag, the first string and a string list are
     * required, in that order, and each missing one throws JsonParseException with its own decoded
     * message. The string map is optional and falls back to an empty map. A null context fails at
     * the tag check at 959.
     */
    private static io.unico.liveness.sdk.core.model.OzAbstractMedia.OzDocumentPhoto readDocumentPhoto(JsonDeserializationContext context, JsonObject contextJson) {
        Object creator = io.unico.liveness.sdk.core.model.OzAbstractMedia.OzDocumentPhoto.CREATOR;
        Map tags = null;
        io.unico.liveness.sdk.core.model.OzMediaTag ozMediaTag;
        // The tag key is decoded just as in the other readers, but with this method's own
        // arguments. Keys are not shared between the readers.
        if (context != null) {
            Object[] out = new Object[1];
            deobfuscate((byte) (-58 - Color.alpha(0)), -104 - TextUtils.indexOf("", '0', 0, 0),
                    (ViewConfiguration.getTouchSlop() >> 8) - 1075028676,
                    -1654283241 - (ViewConfiguration.getJumpTapTimeout() >> 16), (short) TextUtils.getOffsetAfter("", 0), out);
            ozMediaTag = (io.unico.liveness.sdk.core.model.OzMediaTag) context.deserialize(contextJson.get(((String) out[0]).intern()),
                    io.unico.liveness.sdk.core.model.OzMediaTag.class);
        } else {
            ozMediaTag = null;
        }
        if (ozMediaTag != null) {
            String firstValue;
            if (context != null) {
                float maxVolume = AudioTrack.getMaxVolume();
                char keyChar = (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                int keyShift = TextUtils.lastIndexOf("", '0', 0) - 1900049412;
                Object[] out = new Object[1];
                decodeChars(keyChar, "", keyShift, "\0\0\0\0", "", out);
                firstValue = (String) context.deserialize(contextJson.get(((String) out[0]).intern()), String.class);
            } else {
                firstValue = null;
            }
            // The list read follows only when the first string is present. Otherwise control goes
            // to 953.
            if (firstValue != null) {
                List list;
                if (context != null) {
                    char keyChar = (char) (51123 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    int keyShift = 1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
                    Object[] out = new Object[1];
                    decodeChars(keyChar, "", keyShift, "\0\0\0\0", "", out);
                    list = (List) context.deserialize(contextJson.get(((String) out[0]).intern()),
                            TypeToken.getParameterized(List.class, String.class).getType());
                } else {
                    list = null;
                }
                if (list != null) {
                    // tags starts as null and is filled only here, so a null context or an absent
                    // map both reach the empty-map fallback.
                    if (context != null) {
                        Object[] out = new Object[1];
                        decodeChars((char) (android.os.Process.getThreadPriority(0) + 20 >> 6), "",
                                2079995119 - Color.green(0), "\0\0\0\0", "", out);
                        tags = (Map) context.deserialize(contextJson.get(((String) out[0]).intern()),
                                TypeToken.getParameterized(Map.class, String.class, String.class).getType());
                    }
                    // resolvedTags is never null, so the model always receives a map.
                    Map resolvedTags = tags == null ? MapsKt.emptyMap() : tags;
                    return new io.unico.liveness.sdk.core.model.OzAbstractMedia.OzDocumentPhoto(ozMediaTag,
                            firstValue,
                            list,
                            resolvedTags);
                }
                // Thrown when the list is missing.
                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                byte mask = (byte) (-111 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1));
                int lengthKey = (ViewConfiguration.getScrollBarSize() >> 8) - 103;
                float scrollFriction = ViewConfiguration.getScrollFriction();
                int offset = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1075028525;
                int stepKey = ExpandableListView.getPackedPositionGroup(0L) - 1654283290;
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                short delta = (short) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
                Object[] out = new Object[1];
                deobfuscate(mask, lengthKey, offset, stepKey, delta, out);
                throw new JsonParseException(((String) out[0]).intern());
            }
            // Thrown when the tag is present but the first string is missing.
            Object[] out = new Object[1];
            deobfuscate((byte) (-32 - View.MeasureSpec.getMode(0)), TextUtils.lastIndexOf("", '0') - 102,
                    TextUtils.indexOf("", '0', 0) - 1075028573, -1654283242 - AndroidCharacter.getMirror('0'),
                    (short) TextUtils.indexOf("", "", 0, 0), out);
            throw new JsonParseException(((String) out[0]).intern());
        }
        // Thrown when the tag is missing, which covers every call with a null context.
        Object[] out = new Object[1];
        deobfuscate((byte) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 89), -104 - TextUtils.indexOf("", '0'),
                (android.os.Process.myPid() >> 22) - 1075028618, -1654283291 - MotionEvent.axisFromString(""),
                (short) (ViewConfiguration.getScrollBarFadeDuration() >> 16), out);
        throw new JsonParseException(((String) out[0]).intern());
    }
}

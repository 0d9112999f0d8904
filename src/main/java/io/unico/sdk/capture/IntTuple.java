/*
 * Holds six immutable ints with value equality, a matching 31-based hash, one getter per field,
 * and a toString that joins six decoded labels with the field values. The getters, hashCode and
 * toString also advance the shared static counters stateA and stateB modulo 128 and branch on
 * their parity, so these calls change class-wide state even though instances never change; equals
 * does so on some mismatch paths. getSixth does not read its field directly: it wraps the instance
 * in an array and goes through dispatch to readSixth. toString relies on decodeString, which
 * rebuilds each label character by character through reflectively resolved methods kept in
 * ReflectionCache.methodCache, and decodeString uses decodeBytes over encodedData to build one of
 * those method names.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IntTuple {
    // Counters advanced on every call by the obfuscated control flow.
    private static int rotationCounter;
    /**
     * Written only by decodeString, alternately with rotationCounter, each time as another counter
     * plus a constant modulo 128, so both stay within 0..127.
     */
    private static int rotationIndex;
    /**
     * Shared by every instance together with stateB: each update is the other counter plus a fixed
     * step modulo 128, and since both start non-negative they stay within 0..127.
     */
    private static int stateA;
    /**
     * The six components are final and set only in the constructor, so equals, hashCode and
     * toString give the same answer for an instance on every call.
     */
    private final int first;
    private final int second;
    private final int third;
    private final int fourth;
    private final int fifth;
    private final int sixth;
    private static int stateB;
    /**
     * Passed as the second int argument to the per-character reflective call in decodeString.
     */
    private static int seed;
    private static int seedValue;
    /**
     * Supplies the byte deltas that decodeBytes reads; initialize assigns it before any other
     * static field is set.
     */
    private static byte[] encodedData;

    static {
        // initialize runs first in the static block, so encodedData and seedValue are in place
        // before the counters and seed are assigned.
        initialize();
        rotationCounter = 0;
        rotationIndex = 1;
        stateA = 0;
        stateB = 1;
        seed = -1987507811;
    }

    public IntTuple(int first, int second, int third, int fourth, int fifth, int sixth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    // Decodes an encoded string into out[0]: each character is offset and passed through
    // reflectively resolved methods, then the result is rotated and optionally reversed.
    private static void decodeString(boolean reverse, int rotation, String input, int length, int offset, Object[] out) {
        try {
            // Advances the rotationCounter and rotationIndex pair modulo 128 on every call; a
            // non-null input advances it a second time.
            int counter = rotationCounter + 111;
            rotationIndex = counter % 128;
            int parity = counter % 2;
            Object source;
            // With a null input chars stays null, so any positive length fails with
            // NullPointerException at the first character read, and the outer catch rethrows that
            // error.
            if (input != null) {
                source = input.toCharArray();
                int next = rotationIndex + 111;
                rotationCounter = next % 128;
                int nextParity = next % 2;
            } else {
                source = input;
            }
            char[] chars = (char[]) source;
            StringCharsIterator iterator = new StringCharsIterator();
            // result has exactly length slots, so the input needs at least length characters or
            // reading chars[position] throws ArrayIndexOutOfBoundsException.
            char[] result = new char[length];
            iterator.index = 0;
            Throwable failure;
            decode:
            while (true) {
                // iterator.index is never incremented in this method, so the loop reaches the
                // finishing branch only after the cached call on iterator has moved index to
                // length or beyond.
                int position = iterator.index;
                if ((position < length ? 0 : 1) == 1) {
                    // A positive rotation rotates result left by that many places: the first shift
                    // characters go to the end and the rest move to the front, so with length 5
                    // and rotation 2, abcde becomes cdeab. rotation must not exceed length, or the
                    // copies go out of bounds.
                    if ((rotation > 0 ? 68 : 38) != 38) {
                        iterator.shift = rotation;
                        char[] copy = new char[length];
                        System.arraycopy(result, 0, copy, 0, length);
                        int shift = iterator.shift;
                        System.arraycopy(copy, 0, result, length - shift, shift);
                        int nextShift = iterator.shift;
                        System.arraycopy(copy, nextShift, result, 0, length - nextShift);
                    }
                    // Reversal runs after rotation and writes result[length - 1 - i] into slot i,
                    // so cdeab becomes baedc; this loop also depends on the cached call to advance
                    // iterator.index.
                    if (reverse) {
                        int next = rotationCounter + 27;
                        rotationIndex = next % 128;
                        int nextParity = next % 2;
                        char[] reversed = new char[length];
                        iterator.index = 0;
                        while (true) {
                            int reversePosition = iterator.index;
                            if ((reversePosition < length ? 23 : 84) != 23) {
                                result = reversed;
                                break;
                            }
                            reversed[reversePosition] = result[length - reversePosition - 1];
                            try {
                                Object[] arguments = new Object[2];
                                arguments[1] = iterator;
                                arguments[0] = iterator;
                                // The method is looked up once under a fixed integer key and then
                                // reused from the shared cache, which the per-character step below
                                // reads as well.
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(413938983);
                                if (method == null) {
                                    int classKey = ImageFormat.getBitsPerPixel(0) + 344;
                                    long uptime = SystemClock.uptimeMillis();
                                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                    method = ((Class) ReflectionCache.resolveClass(classKey,
                                            (char) (1 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1)),
                                            (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 35))
                                            .getMethod("", Object.class, Object.class);
                                    cache.put(413938983, method);
                                }
                                ((Method) method).invoke(null, arguments);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                        }
                    }
                    // Only this path fills out[0]; every failure path throws instead.
                    out[0] = new String(result);
                    return;
                }
                // Each character is first shifted by offset and cut to 16 bits by the char cast,
                // then replaced by the result of the cached method applied to that code and to
                // seed.
                char c = result[position] = (char) (offset + (iterator.current = chars[position]));
                int currentSeed = IntTuple.seed;
                Map cache;
                char charValue;
                try {
                    // The shifted char code and seed are boxed as Integer to match the two int
                    // parameters requested from getMethod.
                    Object[] arguments = new Object[2];
                    arguments[1] = currentSeed;
                    arguments[0] = (int) c;
                    cache = ReflectionCache.methodCache;
                    Object method = cache.get(2143533142);
                    // The class resolution and the decodeBytes call run only when the cache has no
                    // entry for this key, so their cost is paid once per key.
                    if (method == null) {
                        float floatValue = TypedValue.complexToFloat(0);
                        long uptime = SystemClock.uptimeMillis();
                        Class resolved = (Class) ReflectionCache.resolveClass((floatValue > 0.0F ? 1
                                : floatValue == 0.0F ? 0 : -1) + 954,
                                (char) (1 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1)),
                                ExpandableListView.getPackedPositionType(0L) + 79);
                        byte zero = (byte) 0;
                        byte zeroCopy = (byte) zero;
                        Object[] nameHolder = new Object[1];
                        decodeBytes(zero, zeroCopy, (byte) zeroCopy, nameHolder);
                        String methodName = (String) nameHolder[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = resolved.getMethod(methodName, parameterTypes);
                        cache.put(2143533142, method);
                    }
                    charValue = (Character) ((Method) method).invoke(null, arguments);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                // The value returned by the reflective call overwrites the shifted character, so
                // offset matters only as that call's input.
                result[position] = charValue;
                try {
                    Object[] arguments = new Object[2];
                    arguments[1] = iterator;
                    arguments[0] = iterator;
                    Object method = cache.get(413938983);
                    if (method == null) {
                        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                        long elapsed = SystemClock.elapsedRealtime();
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        method = ((Class) ReflectionCache.resolveClass(342
                                - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                                (char) (1 - (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1)),
                                (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 35))
                                .getMethod("", Object.class, Object.class);
                        cache.put(413938983, method);
                    }
                    ((Method) method).invoke(null, arguments);
                    continue;
                } catch (Throwable e) {
                    failure = e;
                }
                break;
            }
            // Failures from Method.invoke arrive wrapped in InvocationTargetException, so the
            // underlying cause is thrown when there is one and the throwable itself only
            // otherwise.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow lets checked throwables leave a method that declares none; its
            // RuntimeException return value is never produced.
            throw rethrow(undeclared);
        }
    }

    /**
     * Ignores tag, checkTag and identityHash and passes the array on to readSixth, so arguments[0]
     * must be an IntTuple or the cast fails.
     */
    public static Object dispatch(Object[] arguments, int tag, int checkTag, int identityHash) {
        return IntTuple.readSixth(arguments);
    }

    /**
     * Sets stateA and then stateB from fixed steps modulo 128. For example, stateB 11 gives stateA
     * 58 and then stateB 109, and an odd final counter is the branch that returns the field.
     */
    public final int getFourth() {
        int counter = stateB + 47;
        int next = stateA = counter % 128;
        int parity = counter % 2;
        int value = this.fourth;
        int nextCounter = next + 51;
        stateB = nextCounter % 128;
        if ((nextCounter % 2 == 0 ? 1 : 0) == 0) {
            return value;
        }

        throw null;
    }

    /**
     * The same reference returns true at once; otherwise anything that is not an IntTuple, null
     * included, gives false, and the fields are then compared in order from first to sixth.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        int identity;
        if (this == other) {
            identity = 98;
        }
        else {
            identity = 13;
        }

        if (identity != 13) {
            return true;
        }

        int notInstance = !(other instanceof IntTuple) ? 1 : 0;
        if (notInstance != 0) {
            return false;
        }

        IntTuple tuple = (IntTuple) other;
        if (this.first != tuple.first) {
            int counter = stateA + 5;
            stateB = counter % 128;
            if (counter % 2 != 0) {
                return false;
            }

            throw null;
        }

        if (this.second != tuple.second) {
            return false;
        }

        if (this.third != tuple.third) {
            return false;
        }

        if ((this.fourth != tuple.fourth ? 1 : 0) != 1) {
            if (this.fifth != tuple.fifth) {
                int counter = stateA + 99;
                stateB = counter % 128;
                int parity = counter % 2;
                return false;
            }

            // Reached only when the first five fields match, so the sixth field alone decides the
            // result.
            return this.sixth == tuple.sixth;
        }

        int counter = stateB + 3;
        stateA = counter % 128;
        return counter % 2 != 0;
    }

    @Override
    public int hashCode() {
        int counter = stateA + 7;
        stateB = counter % 128;
        int parity = counter % 2;
        // A 31-multiplier polynomial over the same six fields that equals compares. For fields 1
        // to 6 it gives 30569571, and larger values wrap on int overflow without error.
        int hash = (((((Integer.hashCode(this.first) * 31 + Integer.hashCode(this.second)) * 31 + Integer.hashCode(this.third)) * 31 + Integer.hashCode(this.fourth)) * 31 + Integer.hashCode(this.fifth)) * 31) + Integer.hashCode(this.sixth);
        int next = stateA + 87;
        stateB = next % 128;
        if ((next % 2 == 0 ? 0 : 1) == 1) {
            return hash;
        }

        throw null;
    }

    public final int getSixth() {
        // Goes through dispatch with a one-element array holding this; dispatch reads neither tag
        // value nor the identity hash, and the Integer result is unboxed here.
        return ((Integer) IntTuple.dispatch(new Object[]{this}, -552715684, 552715684, System.identityHashCode(this))).intValue();
    }

    /**
     * Always returns the field; the counter arithmetic here only changes stateA and stateB for
     * later calls.
     */
    public final int getFifth() {
        int counter = stateB + 59;
        int next = stateA = counter % 128;
        int parity = counter % 2;
        int value = this.fifth;
        int nextCounter = next + 61;
        stateB = nextCounter % 128;
        int nextParity = nextCounter % 2;
        return value;
    }

    /**
     * Returns the field on the branch where stateB + 45 is even; for example, stateB 1 gives 46,
     * which is also stored in stateA.
     */
    public final int getThird() {
        int counter = stateB + 45;
        stateA = counter % 128;
        if ((counter % 2 != 0 ? 1 : 0) == 0) {
            return this.third;
        }

        throw null;
    }

    /**
     * The inner parity check always agrees with the outer one: an even counter stays even modulo
     * 128, and adding 35 makes it odd, so the field is returned whenever stateB + 39 is even.
     */
    public final int getFirst() {
        int counter = stateB + 39;
        int next = counter % 128;
        stateA = next;
        if ((counter % 2 != 0 ? 46 : 21) != 46) {
            int value = this.first;
            next += 35;
            stateB = next % 128;
            if ((next % 2 == 0 ? 0 : 82) == 82) {
                return value;
            }

            throw null;
        }

        throw null;
    }

    @Override
    @NotNull
    public String toString() {
        // Each label comes from decodeString with its own reverse flag, rotation, length and
        // offset, and is interned so that repeated calls share one String per label. Labels and
        // values alternate in field order.
        int zero = 0;
        int rotation = View.combineMeasuredStates(0, 0) + 37;
        int length = Color.blue(0) + 37;
        int offset = 161 - View.resolveSize(0, 0);
        Object[] out = new Object[1];
        IntTuple.decodeString(false, rotation, "", length, offset, out);
        String firstLabel = ((String) out[0]).intern();
        int firstValue = this.first;
        rotation = 6 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        length = 23 - (ViewConfiguration.getJumpTapTimeout() >> 16);
        offset = Color.alpha(0) + 156;
        out = new Object[1];
        IntTuple.decodeString(true, rotation, "", length, offset, out);
        String secondLabel = ((String) out[0]).intern();
        int secondValue = this.second;
        rotation = Drawable.resolveOpacity(0, 0) + 19;
        length = (ViewConfiguration.getJumpTapTimeout() >> 16) + 25;
        offset = 156 - TextUtils.getOffsetAfter("", 0);
        out = new Object[1];
        IntTuple.decodeString(false, rotation, "", length, offset, out);
        String thirdLabel = ((String) out[0]).intern();
        int thirdValue = this.third;
        rotation = TextUtils.indexOf("", "") + 9;
        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        length = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 19;
        long cpuTime = android.os.Process.getElapsedCpuTime();
        offset = 154 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1);
        out = new Object[1];
        IntTuple.decodeString(false, rotation, "", length, offset, out);
        String fourthLabel = ((String) out[0]).intern();
        int fourthValue = this.fourth;
        rotation = 14 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        length = -16777192 - Color.rgb(0, 0, 0);
        offset = KeyEvent.keyCodeFromString("") + 153;
        out = new Object[1];
        IntTuple.decodeString(true, rotation, "", length, offset, out);
        String fifthLabel = ((String) out[0]).intern();
        int fifthValue = this.fifth;
        rotation = (ViewConfiguration.getLongPressTimeout() >> 16) + 1;
        length = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 18;
        offset = 150 - TextUtils.lastIndexOf("", '0', 0, 0);
        out = new Object[1];
        IntTuple.decodeString(true, rotation, "", length, offset, out);
        // The sixth decoded label is used inline, and the trailing empty string leaves the text
        // unchanged.
        String text = firstLabel + firstValue + secondLabel + secondValue + thirdLabel + thirdValue
                + fourthLabel + fourthValue + fifthLabel + fifthValue
                + ((String) out[0]).intern() + this.sixth + "";
        int counter = stateB + 5;
        stateA = counter % 128;
        if ((counter % 2 != 0 ? 1 : zero) != 1) {
            return text;
        }

        throw null;
    }

    /**
     * Reads the sixth field from arguments[0] and advances stateB and then stateA modulo 128;
     * within this class it is reached only through dispatch.
     */
    private static Object readSixth(Object[] arguments) {
        IntTuple tuple = (IntTuple) arguments[0];
        int counter = stateA + 117;
        int next = counter % 128;
        stateB = next;
        int odd = counter % 2 == 0 ? 0 : 1;
        int value = tuple.sixth;
        if (odd == 0) {
            int quotient = 70 / 0;
        }

        next += 103;
        stateA = next % 128;
        int parity = next % 2;
        return value;
    }

    /**
     * As in getFirst, the inner check always passes once the outer one does: an odd stateA + 5,
     * kept odd by the modulo, plus 93 is even, which is the returning case.
     */
    public final int getSecond() {
        int counter = stateA + 5;
        int next = counter % 128;
        stateB = next;
        if ((counter % 2 == 0 ? 16 : 98) == 98) {
            int value = this.second;
            next += 93;
            stateA = next % 128;
            if ((next % 2 != 0 ? 28 : 80) == 80) {
                return value;
            }

            throw null;
        }

        throw null;
    }

    // Builds a string from encodedData by accumulating successive byte deltas.
    private static void decodeBytes(int valueSeed, int indexSeed, int lengthSeed, Object[] out) {
        // Each seed is scaled by three and offset, so a lengthSeed of 1 gives a four-byte result:
        // the start value is written first, and each later byte is the running sum after adding
        // data[index], data[index + 1] and so on.
        int index = indexSeed * 3 + 4;
        int value = valueSeed * 3 + 121;
        byte[] data = IntTuple.encodedData;
        int length = lengthSeed * 3 + 1;
        byte[] decoded = new byte[length];
        int position;
        if (data == null) {
            value = index + length;
            index++;
            position = 0;
        } else {
            position = 0;
        }

        while (true) {
            int next = position + 1;
            // The byte cast keeps only the low eight bits, so the running sum wraps without error.
            decoded[position] = (byte) value;
            if (next == length) {
                // The String constructor with hibyte 0 maps each byte to the char with the same
                // unsigned value, 0 to 255.
                out[0] = new String(decoded, 0);
                return;
            }

            byte delta = data[index];
            index++;
            position = next;
            value = delta + value;
        }
    }

    /**
     * Public and repeatable: a later call replaces encodedData with a fresh array and resets
     * seedValue without touching the counters or seed.
     */
    public static void initialize() {
        IntTuple.encodedData = new byte[]{};
        IntTuple.seedValue = 150;
    }

    /**
     * The unchecked generic cast lets any Throwable, checked or not, be thrown without a throws
     * clause at the call site; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

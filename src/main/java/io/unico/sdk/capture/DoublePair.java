/*
 * Holds an immutable latitude and longitude pair, with equality, a hash code and a text form whose
 * two labels are decoded at run time. Accessors and overrides step the shared static counters
 * flowCounter and flowState, each kept within 0..127 by taking the value modulo 128. toString
 * calls decryptString twice. That method turns the output of CharCipher.prepare into text through
 * two methods found by ReflectionCache and cached in ReflectionCache.methods, and buildMethodName
 * supplies the name of the first of those methods.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DoublePair {

    /**
     * Holds the byte deltas that buildMethodName adds up to build a method name.
     */
    private static byte[] encodedBytes;
    private static int encodedSeed;
    /**
     * decodeCounter is written only in the static block, so the parity that decryptString computes
     * from it never changes, while decodeState is overwritten on every pass.
     */
    private static int decodeCounter;
    private static int decodeState;
    /**
     * These counters are shared by all instances and updated without synchronization. Each update
     * takes the other counter plus a constant, modulo 128.
     */
    private static int flowCounter;
    private static int flowState;
    /**
     * This key is XORed with a constant before it goes to CharCipher.prepare, and it is passed
     * unchanged as the third argument of the reflective character method.
     */
    private static long keyValue;

    private final double latitude;

    private final double longitude;

    static {
        // initStatics runs first so that encodedBytes is set before any decode can run. The
        // counters then start at 0 and 1.
        initStatics();
        decodeCounter = 0;
        decodeState = 1;
        flowCounter = 0;
        flowState = 1;
        keyValue = -4821071737781899978L;
    }

    public DoublePair(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final double latitude() {

        // Steps the flow counters and returns the field, and the parity values are never used.
        // Starting from flowState 1, flowCounter becomes 72, then flowState becomes 13, because 72
        // + 69 = 141 and 141 mod 128 = 13.
        int i = flowState + 71;
        flowCounter = i % 128;
        int i2 = i % 2;

        double latitude = this.latitude;

        i = flowCounter + 69;
        flowState = i % 128;
        int i3 = i % 2;

        return latitude;
    }

    @Override
    public boolean equals(@Nullable Object obj) {

        if (this == obj) {

            int i = flowCounter + 65;
            flowState = i % 128;
            boolean value = (i % 2 != 0);

            i = flowCounter + 43;
            flowState = i % 128;
            int i2 = i % 2;

            return value;
        }

        // Double.compare treats two NaN values as equal and treats 0.0 and -0.0 as different,
        // which matches Double.equals rather than ==.
        if (obj instanceof DoublePair) {

            DoublePair screenOn = (DoublePair) obj;

            if (Double.compare(this.latitude, screenOn.latitude) != 0) return false;

            if (Double.compare(this.longitude, screenOn.longitude) != 0) {
                int i = flowCounter + 123;
                flowState = i % 128;
                int i2 = i % 2;
                return false;
            }

            return true;
        }

        int i = flowState + 53;
        flowCounter = i % 128;

        return (i % 2 != 0);
    }


    @Override
    public int hashCode() {
        int i = flowCounter + 71;
        flowState = i % 128;

        int retorno = Double.hashCode(this.latitude) << 21 >>> Double.hashCode(this.longitude);

        if (i % 2 != 0) {
            retorno = Double.hashCode(this.latitude) * 31 + Double.hashCode(this.longitude);

        }
        return retorno;
    }


    public final double longitude() {
        int i = flowState + 59;
        flowCounter = i % 128;

        if (i % 2 != 0) {
            throw null;
        } else {
            double longitude = this.longitude;
            i = flowState + 35;
            flowCounter = i % 128;
            int i2 = i % 2;
            return longitude;
        }
    }

    @Override
    @NotNull
    public String toString() {
        // View.combineMeasuredStates(0, 0) is 0 | 0, so totalItems is 1 for this first label.
        int intResult = 1 - View.combineMeasuredStates(0, 0);
        Object[] obj = new Object[1];
        decryptString("", intResult, obj);
        String result = ((String) obj[0]).intern();


        intResult = 1 - View.resolveSizeAndState(0, 0, 0);
        obj = new Object[1];
        decryptString("", intResult, obj);

        String retorno = result + this.latitude
                + ((String) obj[0]).intern() + this.longitude
                + "";

        int i2 = flowState;
        int i = i2 + 123;
        flowCounter = i % 128;
        int i3 = i % 2;


        return retorno;
    }


    // Decodes an encoded string into objArray[0], resolving the decoding steps by reflection
    private static void decryptString(String str, int totalItems, Object[] objArray) {
        try {
            // decodeCounter stays 0, so i3 is 71, which is odd, and the decode branch runs. With a
            // non-null str, i2 then becomes 103, which is also odd, so the else branch below
            // produces the char array.
            int i2 = decodeCounter;
            int i3 = i2 + 71;
            decodeState = i3 % 128;
            if (i3 % 2 != 0) {
                Object source;
                if (str != null) {
                    i2 += 103;
                    decodeState = i2 % 128;
                    if (i2 % 2 == 0) {
                        source = str.toCharArray();
                        int i5 = 19 / 0;
                    } else {
                        source = str.toCharArray();
                    }
                } else {
                    source = str;
                }
                char[] cArr = (char[]) source;

                CharCipher code = new CharCipher();
                // prepare gets the key XORed with a fixed constant, the input characters and
                // totalItems. The loop only reads the first four characters of its output as XOR
                // partners, and the result drops them.
                char[] cArr2 = CharCipher.prepare(keyValue ^ 0x9e339bfded3e5b77L, cArr, totalItems);
                code.position = 4;

                // Nothing in the loop body writes code.position except the reflective step call,
                // so the loop relies on that call to end.
                while (code.position < cArr2.length) {

                    int i = decodeCounter + 7;
                    decodeState = i % 128;

                    int i2c = i % 2;

                    int index = code.position;
                    int offset = code.offset = index - 4;
                    // Each character is XORed with one of the first four characters, picked by
                    // index mod 4. For index 9 that partner is cArr2[1], and offset is 5.
                    long mixed = cArr2[index] ^ cArr2[index % 4];
                    try {
                        // Lookups are cached under fixed integer keys, so loadClass,
                        // buildMethodName and getMethod run only when a key is missing.
                        Map methods = ReflectionCache.methods;
                        Object charMethod = methods.get(1091062713);
                        if (charMethod == null) {
                            Class type = (Class) ReflectionCache.loadClass(Color.argb(0, 0, 0, 0)
                                            + 3162, (char) (TextUtils.indexOf("", '0') + 1),
                                    TextUtils.indexOf("", "", 0, 0) + 37);
                            byte zero = (byte) 0;
                            Object[] nameHolder = new Object[1];
                            buildMethodName(zero, zero, zero, nameHolder);
                            charMethod = type.getMethod((String) nameHolder[0], long.class, long.class, long.class);
                            methods.put(1091062713, charMethod);
                        }
                        char c = (Character) ((Method) charMethod).invoke(null, mixed, (long) offset, keyValue);
                        cArr2[index] = c;

                        Object stepMethod = methods.get(27327316);
                        if (stepMethod == null) {
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            stepMethod = ((Class) ReflectionCache.loadClass((zoomControlsTimeout < 0L ? -1
                                            : zoomControlsTimeout == 0L ? 0 : 1) + 3353, (char) View.resolveSize(0, 0),
                                    ExpandableListView.getPackedPositionType(0L) + 54))
                                    .getMethod("", Object.class, Object.class);
                            methods.put(27327316, stepMethod);
                        }
                        ((Method) stepMethod).invoke(null, code, code);
                    } catch (Throwable th) {
                        // Method.invoke wraps failures in InvocationTargetException, so rethrowing
                        // the cause surfaces the error raised inside the invoked method.
                        Throwable th2 = th.getCause();
                        if (th2 != null) {
                            throw th2;
                        }
                        throw th;
                    }

                }

                // Skips the four leading characters, so an output of length 4 gives an empty
                // string.
                objArray[0] = new String(cArr2, 4, cArr2.length - 4);
                return;
            }
            throw null;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }


    // Rebuilds the name of a reflectively invoked method from the encoded bytes
    private static void buildMethodName(int offset, byte count, short index, Object[] objArray) {

        // The name is 1 - 3*index bytes long. Its first byte is 2*offset + 106, and each later
        // byte adds encodedBytes[i8] to the running value, with i8 starting at 4 - 3*count. When
        // index is 0 only one byte is stored, and encodedBytes is never read.
        int i3 = 1 - (index * 3);
        byte[] methodNameBytes = encodedBytes;
        int i4 = (offset * 2) + 106;
        int i8 = 4 - (count * 3);
        byte[] decodedMethodNameBytes = new byte[i3];
        int i6 = -1;
        int lastIndex = i3 - 1;

        if (methodNameBytes == null) {
            i8++;
            i4 += lastIndex;
            i6 = -1;
        }

        for (; ; ) {
            i6++;
            decodedMethodNameBytes[i6] = (byte) i4;
            if (i6 == lastIndex) {
                break;
            }
            int i11 = methodNameBytes[i8];
            i8++;
            i4 += i11;
        }

        // This String constructor uses 0 as each char's high byte and the byte value as its low
        // byte, so the bytes map to chars in 0..255.
        objArray[0] = new String(decodedMethodNameBytes, 0);
    }

    public static void initStatics() {
        byte[] b11 = {};
        encodedBytes = b11;
        encodedSeed = 39;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // After erasure the cast to T is unchecked, so the original throwable is thrown unchanged
        // even when it is checked. The RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }

}

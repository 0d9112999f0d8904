/*
 * Holds an immutable pair of long values, hostId and hostPort, with equality, a hash code and a
 * text form whose two labels are decoded at run time. Accessors and overrides step the shared
 * static counters flowCounter and flowState modulo 128, and toString calls decryptString twice.
 * decryptString rewrites the output of CharCipher.prepare one character at a time. It does this
 * through two methods found by ReflectionCache and cached in ReflectionCache.methods, and
 * buildMethodName supplies the name of the first of those methods.
 */
package io.unico.sdk.capture;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LongPair {

    /**
     * Holds the byte deltas that buildMethodName reads, and initStatics sets it to an empty array.
     */
    private static byte[] bytesArray;
    private static int xorHash;
    private static int decodeCounter;
    private static int decodeState;
    /**
     * These counters are shared by all instances and updated without synchronization, each kept
     * within 0..127 by taking the value modulo 128.
     */
    private static int flowCounter;
    private static int flowState;
    /**
     * This key is XORed with a constant before CharCipher.prepare, and it is passed unchanged to
     * the reflective character method.
     */
    private static long keyValue;

    private final long hostId;

    private final long hostPort;

    static {
        // initStatics runs before the counters are set, so bytesArray is ready before the first
        // decode.
        initStatics();
        decodeCounter = 0;
        decodeState = 1;
        flowCounter = 0;
        flowState = 1;
        keyValue = 985046637351998584L;
    }

    public LongPair(long hostId, long hostPort) {
        this.hostId = hostId;
        this.hostPort = hostPort;
    }

    public final long hostId() {
        // Starting from flowState 1, i is 60, so flowCounter becomes 60 and the even branch
        // returns the field.
        int i = flowState + 59;
        flowCounter = i % 128;
        if (!(i % 2 != 0)) {
            return this.hostId;
        }
        throw null;
    }

    @Override
    public boolean equals(@Nullable Object obj) {

        // A reference to the same object skips every check and returns true. Otherwise both longs
        // must match exactly before the true at the end is reached.
        if (this != obj) {

            if (!(obj instanceof LongPair)) {
                int i = flowState + 91;
                flowCounter = i % 128;
                return (i % 2 != 0);
            }

            LongPair hostInfo = (LongPair) obj;

            if (this.hostId != hostInfo.hostId) {

                int i = flowState + 65;
                flowCounter = i % 128;

                if (!(i % 2 == 0)) {
                    throw null;
                }

                return false;
            }

            if (this.hostPort != hostInfo.hostPort) return false;

            int i = flowCounter + 5;
            flowState = i % 128;
            int i2 = i % 2;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int i = flowCounter + 35;
        flowState = i % 128;

        int longHash = Long.hashCode(this.hostId) * (i % 2 != 0 ? 31 : 82) + Long.hashCode(this.hostPort);
        return longHash;
    }

    public final long hostPort() {

        int i = flowState + 9;
        flowCounter = i % 128;

        if (i % 2 == 0) return this.hostPort;

        throw null;
    }

    @Override
    @NotNull
    public String toString() {
        int intResult = 1 - (android.os.Process.myTid() >> 22);
        Object[] obj = new Object[1];
        decryptString("", intResult, obj);
        String result = ((String) obj[0]).intern();


        // TextUtils.indexOf("", "") is 0, so totalItems is 1 for the second label.
        intResult = 1 - TextUtils.indexOf("", "");
        obj = new Object[1];
        decryptString("", intResult, obj);

        String retorno = result + this.hostId
                + ((String) obj[0]).intern() + this.hostPort
                + "";

        int i = flowState + 23;
        flowCounter = i % 128;
        int i2 = i % 2;
        return retorno;
    }

    // Decodes an encoded string into objArray[0], resolving the decoding steps by reflection
    private static void decryptString(String str, int totalItems, Object[] objArray) {
        try {
            // This decoder has no parity branch, so the counters are stepped but their parity
            // values are unused.
            int i2 = decodeState;
            int i3 = i2 + 107;
            decodeCounter = i3 % 128;
            int i5 = i3 % 2;

            Object source;
            if (str == null) {
                source = str;
            } else {
                i2 += 93;
                decodeCounter = i2 % 128;
                int i6 = i2 % 2;
                source = str.toCharArray();
            }
            char[] cArr = (char[]) source;

            CharCipher code = new CharCipher();
            // The first four output characters are used only as XOR partners and are left out of
            // the result.
            char[] cArr2 = CharCipher.prepare(keyValue ^ 0x9e339bfded3e5b77L, cArr, totalItems);
            code.position = 4;

            // Only the reflective step call can move code.position, so the loop depends on that
            // call to finish.
            while (code.position < cArr2.length) {

                int i = decodeState + 67;
                decodeCounter = i % 128;
                int i7 = i % 2;

                int index = code.position;
                int offset = code.offset = index - 4;
                // For index 6, the character is XORed with cArr2[2], and offset is 2.
                long mixed = cArr2[index] ^ cArr2[index % 4];
                try {
                    // Fixed integer keys cache each Method, so the class load and name build
                    // happen only on a cache miss.
                    Map methods = ReflectionCache.methods;
                    Object charMethod = methods.get(1091062713);
                    if (charMethod == null) {
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getTouchSlop() >> 8) + 3162,
                                (char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                                37 - View.MeasureSpec.makeMeasureSpec(0, 0));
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
                        stepMethod = ((Class) ReflectionCache.loadClass(3354
                                        - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                (char) (MotionEvent.axisFromString("") + 1),
                                (ViewConfiguration.getFadingEdgeLength() >> 16) + 54))
                                .getMethod("", Object.class, Object.class);
                        methods.put(27327316, stepMethod);
                    }
                    ((Method) stepMethod).invoke(null, code, code);
                } catch (Throwable th) {
                    // Unwraps the InvocationTargetException so that the invoked method's own error
                    // propagates.
                    Throwable th2 = th.getCause();
                    if (th2 != null) {
                        throw th2;
                    }
                    throw th;
                }

            }

            // Drops the four leading characters, so an output of length 4 yields an empty string.
            objArray[0] = new String(cArr2, 4, cArr2.length - 4);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rebuilds the name of a reflectively invoked method from the encoded bytes
    private static void buildMethodName(int offset, int count, byte index, Object[] objArray) {

        // The name is 1 - 4*index bytes long, and its first byte is 3*offset + 106. i8 starts at 3
        // - 2*count and is incremented before each store, so the first delta is read at 4 -
        // 2*count. When index is 0 a single byte is stored, and bytesArray is never read.
        int i3 = 1 - (index * 4);
        int i4 = (offset * 3) + 106;
        int i8 = 3 - (count * 2);
        byte[] methodNameBytes = bytesArray;
        byte[] decodedMethodNameBytes = new byte[i3];
        int i6 = 0;
        int lastIndex = i3 - 1;

        if (methodNameBytes != null) {
            for (; ; ) {
                i8++;
                decodedMethodNameBytes[i6] = (byte) i4;
                if (i6 == lastIndex) {
                    break;
                }
                int i11 = methodNameBytes[i8];
                i6++;
                i4 += i11;
            }

        } else {

            i4 += lastIndex;
            for (; ; ) {
                i8++;
                decodedMethodNameBytes[i6] = (byte) i4;
                if (i6 == lastIndex) {
                    break;
                }
                int i11 = methodNameBytes[i8];
                i6++;
                i4 += i11;
            }
        }

        // Each byte becomes the low byte of a char whose high byte is 0.
        objArray[0] = new String(decodedMethodNameBytes, 0);
    }

    public static void initStatics() {
        byte[] b11 = {};
        bytesArray = b11;
        xorHash = 61;
    }

    /**
     * The unchecked cast rethrows the original throwable, checked or not, without wrapping it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

/*
 * Holds a byte table and forwards calls by reflection. Each public forwarding method steps two
 * counters modulo 128, rebuilds a class name and a method name from table entries with the private
 * decoder, and invokes that method on the DocumentXActivity object through the class loader held
 * in values. initialize must fill the table before any forwarding call, because the decoder reads
 * it. When the invoked method fails, the wrapped cause is thrown unchecked through rethrow.
 */
package io.unico.sdk.capture;

public class setAspectRatio {
    /**
     * Table of 1215 bytes set by initialize; the decoder reads each name's per-character entries
     * from it, and the callers read each name's start value and length from it.
     */
    private static byte[] offsetArray = null;
    private static int stringOffset;
    private static int decodeCounter;
    private static int decodeState;
    /**
     * flowState and flowCounter are stepped in turn and reduced modulo 128; only their parity
     * picks a branch, and no returned value depends on them.
     */
    private static int flowState;
    private static int flowCounter;
    private static Object values;
    private static Object DocumentXActivity;

    public static int AcessoBioListener(int value) {
        try {
            int state = flowCounter;
            // Since (a|b)*2 - (a^b) equals a+b, this is state + 0x17; state 5 gives 28.
            int next = ((state | 0x17) << 1) - (state ^ 0x17);
            flowState = next % 128;
            Object target;
            if ((next % 2 == 0 ? 1 : 0) != 0) {
                target = DocumentXActivity;
                try {
                    int unused = 95 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                target = DocumentXActivity;
            }
            int result;
            try {
                Object[] args = {value};
                byte[] data = offsetArray;
                // The class name is decoded from data[13], data[45] and 580, the method name from
                // data[75], data[364] and 546; the target must declare a public method with one
                // int parameter or getMethod throws.
                result = (Integer) Class.forName(stringDeobfuscationMethod((byte) data[13], (byte) data[45], (short) 580), true,
                        (ClassLoader) values).getMethod(stringDeobfuscationMethod((byte) data[75], (byte) data[364], (short) 546), int.class)
                        .invoke(target, args);
            } catch (Throwable e) {
                // invoke wraps the target's exception in InvocationTargetException, so its cause
                // is rethrown to surface the original; lookup failures have no cause and are
                // rethrown as they are.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int after = flowState + 47;
            flowCounter = after % 128;
            int parity = after % 2;
            return result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static int onUserClosedCameraManually(Object value) {
        try {
            int next = flowCounter + 17;
            int state = next % 128;
            flowState = state;
            // Only an odd sum reaches the call; flowCounter 0 gives 17, which is odd.
            if ((next % 2 == 0 ? 0 : 1) == 1) {
                Object target = DocumentXActivity;
                int following = ((state | 0x71) << 1) - (state ^ 0x71);
                flowCounter = following % 128;
                int parity = following % 2;
                try {
                    Object[] args = {value};
                    byte[] data = offsetArray;
                    // Same class and method name as the int version, but looked up with an Object
                    // parameter, so a different overload is resolved.
                    return (Integer) Class.forName(stringDeobfuscationMethod((byte) data[13], (byte) data[45], (short) 580), true,
                            (ClassLoader) values)
                            .getMethod(stringDeobfuscationMethod((byte) data[75], (byte) data[364], (short) 546), Object.class).invoke(target, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static Object onUserClosedCameraManually(int first, char character, int last) {
        try {
            int state = flowCounter;
            int next = state + 35;
            flowState = next % 128;
            if ((next % 2 == 0 ? 0 : 1) != 0) {
                Object target = DocumentXActivity;
                int second = ((state | 0x71) << 1) - (state ^ 0x71);
                int secondState = second % 128;
                flowState = secondState;
                int secondParity = second % 2;
                // Two more additions by the same identity; from state 0, second is 113 and third
                // is 162, which leaves 34.
                int third = ((secondState | 0x31) << 1) - (secondState ^ 0x31);
                flowCounter = third % 128;
                int thirdParity = third % 2;
                Object result;
                try {
                    Object[] args = new Object[3];
                    args[2] = last;
                    args[1] = character;
                    args[0] = first;
                    byte[] data = offsetArray;
                    Class<?> targetClass = Class.forName(stringDeobfuscationMethod((byte) data[13], (byte) data[45], (short) 580), true,
                            (ClassLoader) values);
                    // Unlike the other lookups, the name's length and position come from table
                    // bytes data[215] and data[7].
                    String methodName = stringDeobfuscationMethod((byte) data[270], (byte) data[215], (short) data[7]);
                    // Types are int, char, int, matching the order of args.
                    Class[] parameterTypes = new Class[3];
                    Class intType = parameterTypes[0] = int.class;
                    parameterTypes[1] = char.class;
                    parameterTypes[2] = intType;
                    result = targetClass.getMethod(methodName, parameterTypes).invoke(target, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int after = flowCounter + 25;
                flowState = after % 128;
                int parity = after % 2;
                return result;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rebuilds a string from the encoded byte table: each byte is derived from the previous one
    // minus the next table entry minus 3.
    private static String stringDeobfuscationMethod(int keyIndex, int lengthIndex, short position) {
        // Positions count down from 1199; position 580 starts reading at index 619.
        int index = 1199 - position;
        // lengthIndex must be below 47 so at least one byte is produced; 40 gives a 7-byte name.
        int length = 47 - lengthIndex;
        byte[] data = offsetArray;
        int current = 119 - keyIndex;
        byte[] decoded = new byte[length];
        int lastIndex = length - 1;
        int pos;
        if ((data == null ? 0 : 1) != 1) {
            int next = decodeCounter + 91;
            decodeState = next % 128;
            int parity = next % 2;
            current = lastIndex + -index - 3;
            index++;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            // The first byte is stored before any table read, so a one-byte name reads no entry.
            decoded[pos] = (byte) current;
            int following = pos + 1;
            if (pos == lastIndex) {
                // This constructor puts each byte in a char's low 8 bits with a zero high byte,
                // giving chars 0 to 255 without a charset.
                String result = new String(decoded, 0);
                int next = decodeState + 23;
                decodeCounter = next % 128;
                if ((next % 2 != 0 ? 35 : 60) == 60) {
                    return result;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            byte entry = data[index];
            index++;
            pos = following;
            // With current 10 and entry 4 the next byte is 10 - 4 - 3 = 3; the byte cast keeps
            // only the low 8 bits.
            current = current + -entry - 3;
        }
    }

    private setAspectRatio() {}

    public static void initialize() {
        try {
            int state = flowState;
            int next = ((state | 0x2d) << 1) - (state ^ 0x2d);
            flowCounter = next % 128;
            int parity = next % 2;
            byte[] data = new byte[1215];
            // ISO-8859-1 maps each char below 256 to one byte, so the table matches the literal
            // char for char; the literal must hold at least 1215 chars or arraycopy throws.
            System.arraycopy(""
                    .getBytes("ISO-8859-1"), 0, data, 0, 1215);
            offsetArray = data;
            stringOffset = 218;
            int after = flowState;
            // (a^b) + ((a&b)<<1) is another form of a + 0x77.
            int following = (after ^ 0x77) + ((after & 0x77) << 1);
            flowCounter = following % 128;
            if ((following % 2 != 0 ? 32 : 83) == 83) {
                return;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable leaves as is; the RuntimeException return
        // type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}

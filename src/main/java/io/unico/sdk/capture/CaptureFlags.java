package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CaptureFlags {
    private final boolean first;

    private final boolean second;

    private final boolean third;

    public CaptureFlags(boolean first, boolean second, boolean third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final boolean getFirst() {
        int base = accessCounter;
        accessToggle = (base + 125) % 128;
        boolean value = this.first;
        accessToggle = (base + 49) % 128;
        return value;
    }

    public final boolean getSecond() {
        int base = accessCounter;
        accessToggle = (base + 7) % 128;
        boolean value = this.second;
        int step = base + 105;
        accessToggle = step % 128;
        if (step % 2 == 0) {
            // Deliberately throws ArithmeticException
            int trap = 34 / 0;
        }
        return value;
    }

    public final boolean getThird() {
        int step = accessCounter + 5;
        int toggle = accessToggle = step % 128;
        boolean value = this.third;
        int next = toggle + 5;
        accessCounter = next % 128;
        if (next % 2 != 0) {
            // Deliberately throws ArithmeticException
            int trap = 86 / 0;
        }
        return value;
    }

    @Override
    @NotNull
    public String toString() {
        Object[] firstLabel = new Object[1];
        decodeString(false, (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 13, "",
                (ViewConfiguration.getEdgeSlop() >> 16) + 24, 136 - TextUtils.lastIndexOf("", '0', 0), firstLabel);
        String firstText = ((String) firstLabel[0]).intern();
        Object[] secondLabel = new Object[1];
        decodeString(true, 1 - (ViewConfiguration.getDoubleTapTimeout() >> 16), "",
                12 - ImageFormat.getBitsPerPixel(0), Color.argb(0, 0, 0, 0) + 127, secondLabel);
        String secondText = ((String) secondLabel[0]).intern();
        int thirdRotation = Color.green(0) + 8;
        float minVolume = AudioTrack.getMinVolume();
        Object[] thirdLabel = new Object[1];
        decodeString(false, thirdRotation, "", 13 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 123, thirdLabel);
        String text = firstText + this.first + secondText + this.second + ((String) thirdLabel[0]).intern()
                + this.third + "";
        int step = accessToggle + 103;
        accessCounter = step % 128;
        return text;
    }

    @Override
    public int hashCode() {
        int firstHash = this.first ? 1 : 0;
        if (firstHash != 0) {
            int step = accessCounter + 41;
            accessToggle = step % 128;
            firstHash = 1;
        }
        int result = firstHash * 31;
        int secondHash = this.second ? 1 : 0;
        if (secondHash != 0) {
            int step = accessToggle + 69;
            accessCounter = step % 128;
            secondHash = 1;
        }
        result = (result + secondHash) * 31;
        return result + (this.third ? 1 : 0);
    }

    static {
        initDecodeTable();
        decodeCounter = 0;
        decodeToggle = 1;
        accessCounter = 0;
        accessToggle = 1;
        charKey = -1987507838;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        int base = accessCounter;
        int step = base + 39;
        int toggle = step % 128;
        accessToggle = toggle;
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
        if (this == other) {
            return true;
        }
        if (!(other instanceof CaptureFlags)) {
            toggle += 91;
            accessCounter = toggle % 128;
            return false;
        }
        CaptureFlags flags = (CaptureFlags) other;
        if (this.first != flags.first) {
            return false;
        }
        if (this.second != flags.second) {
            return false;
        }
        if (this.third != flags.third) {
            base += 107;
            accessToggle = base % 128;
            return false;
        }
        return true;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static int decodeCounter;
    private static int decodeToggle;
    private static int accessCounter;
    private static int accessToggle;
    private static int charKey;

    // Decodes an obfuscated string into result[0], rotating and optionally reversing the decoded characters.
    private static void decodeString(boolean reverse, int rotation, String encoded, int length, int offset,
            Object[] result) {
        try {
            char[] encodedChars;
            if (encoded != null) {
                int entryStep = decodeCounter + 69;
                decodeToggle = entryStep % 128;
                if (entryStep % 2 == 0) {
                    encoded.toCharArray();
                    throw new NullPointerException();
                }
                encodedChars = encoded.toCharArray();
            } else {
                encodedChars = null;
            }
            DecodeCursor cursor = new DecodeCursor();
            char[] data = new char[length];
            cursor.index = 0;
            int startStep = decodeToggle + 85;
            decodeCounter = startStep % 128;
            while (cursor.index < length) {
                int position = cursor.index;
                int loopStep = decodeCounter + 117;
                decodeToggle = loopStep % 128;
                char shifted = data[position] = (char) (offset + (cursor.current = encodedChars[position]));
                int key = charKey;
                Map methods;
                char decoded;
                try {
                    Object[] arguments = new Object[2];
                    arguments[1] = key;
                    arguments[0] = (int) shifted;
                    methods = ReflectionCache.methods;
                    Object method = methods.get(2143533142);
                    if (method == null) {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        Class owner = (Class) ReflectionCache.loadClass(955
                                - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                                (char) ExpandableListView.getPackedPositionType(0L),
                                79 - (KeyEvent.getMaxKeyCode() >> 16));
                        Object[] name = new Object[1];
                        decodeName((byte) 0, (byte) 0, (byte) 0, name);
                        method = owner.getMethod((String) name[0], int.class, int.class);
                        methods.put(2143533142, method);
                    }
                    decoded = (Character) ((Method) method).invoke(null, arguments);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }
                data[position] = decoded;
                try {
                    Object[] arguments = new Object[2];
                    arguments[1] = cursor;
                    arguments[0] = cursor;
                    Object method = methods.get(413938983);
                    if (method == null) {
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        method = ((Class) ReflectionCache.loadClass(344
                                - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                                (char) (1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 35)).getMethod("", Object.class, Object.class);
                        methods.put(413938983, method);
                    }
                    ((Method) method).invoke(null, arguments);
                } catch (Throwable thrown) {
                    Throwable cause = thrown.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw thrown;
                }
            }
            if (rotation > 0) {
                cursor.rotation = rotation;
                char[] copy = new char[length];
                System.arraycopy(data, 0, copy, 0, length);
                int tail = cursor.rotation;
                System.arraycopy(copy, 0, data, length - tail, tail);
                int head = cursor.rotation;
                System.arraycopy(copy, head, data, 0, length - head);
            }
            if (reverse) {
                char[] reversed = new char[length];
                cursor.index = 0;
                while (cursor.index < length) {
                    int position = cursor.index;
                    reversed[position] = data[length - position - 1];
                    try {
                        Object[] arguments = new Object[2];
                        arguments[1] = cursor;
                        arguments[0] = cursor;
                        Map methods = ReflectionCache.methods;
                        Object method = methods.get(413938983);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(343
                                    - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                    (char) Color.blue(0), 34 - ExpandableListView.getPackedPositionChild(0L)))
                                    .getMethod("", Object.class, Object.class);
                            methods.put(413938983, method);
                        }
                        ((Method) method).invoke(null, arguments);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                }
                data = reversed;
            }
            result[0] = new String(data);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Builds the name of the reflective decode method from nameTable into result[0].
    private static void decodeName(int length, int start, short seed, Object[] result) {
        int size = length * 2 + 1;
        int value = 121 - seed * 3;
        byte[] table = nameTable;
        int position = 4 - start * 4;
        byte[] bytes = new byte[size];
        int index = -1;
        int last = size - 1;
        if (table == null) {
            position++;
            index = -1;
            value = -last + value;
        }
        while (true) {
            index++;
            bytes[index] = (byte) value;
            if (index == last) {
                result[0] = new String(bytes, 0);
                return;
            }
            byte delta = table[position];
            position++;
            value = -delta + value;
        }
    }

    public static void initDecodeTable() {
        nameTable = new byte[]{};
        nameTableBase = 95;
    }

    private static byte[] nameTable;

    private static int nameTableBase;
}

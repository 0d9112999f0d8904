package io.unico.internal;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import io.unico.sdk.capture.ReflectionCache;

public final class getErrorCode {

    private static int keyOffset;
    private static byte[] keyBytes;
    private static char[] getFolderMetasdk_8_12_5_serverBasedRelease;
    private static int counterA = 0;
    private static int counterB = 1;
    private static int run = 0;
    private static int getFolderId = 1;

    public static final Boolean getAnalyses;
    private static String setAnalyses;
    private static String getMediaSet;
    private static String setMediaSet;
    private static String AnalysisRequest;

    static {
        init();
        setMediaSet();
        Object[] out = new Object[1];
        decodeString("", true, new int[]{}, out);
        setAnalyses = ((String) out[0]).intern();
        Object[] out1 = new Object[1];
        decodeString("", true, new int[]{}, out1);
        getMediaSet = ((String) out1[0]).intern();
        Object[] out2 = new Object[1];
        decodeString("", true, new int[]{}, out2);
        setMediaSet = ((String) out2[0]).intern();
        Object[] out3 = new Object[1];
        decodeString("", false, new int[]{}, out3);
        AnalysisRequest = ((String) out3[0]).intern();
        getAnalyses = Boolean.FALSE;
        int step = run + 47;
        getFolderId = step % 128;
        if (step % 2 == 0) {
            int crash = 30 / 0;
        }
    }

    public static void setMediaSet() {
        getFolderMetasdk_8_12_5_serverBasedRelease = new char[]{};
    }

    // Decodes one string out of the character table and stores it in out[0].
    private static void decodeString(String str, boolean reversed, int[] params, Object[] out) {
        try {
            byte[] bytes = null;
            if (str != null) {
                int step = counterA + 15;
                counterB = step % 128;
                if (step % 2 == 0) {
                    str.getBytes("");
                    throw null;
                }
                bytes = str.getBytes("");
            }
            DecoderState mediaStatus = new DecoderState();
            int offset = params[0];
            int length = params[1];
            int delta = params[2];
            int rotation = params[3];
            char[] table = getErrorCode.getFolderMetasdk_8_12_5_serverBasedRelease;
            try {
                if (table != null) {
                    int step = counterA + 87;
                    counterB = step % 128;
                    int start = step % 2 == 0 ? 1 : 0;
                    char[] decodedTable = new char[table.length];
                    for (int index = start; index < table.length; index++) {
                        Object[] args = {(int) table[index]};
                        Map cache = ReflectionCache.cache;
                        Object method = cache.get(-487325740);
                        if (method == null) {
                            char first = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
                            int second = (android.os.Process.myTid() >> 22) + 2247;
                            float maxVolume = AudioTrack.getMaxVolume();
                            Class<?> decoder = (Class<?>) ReflectionCache.loadClass(first, second,
                                    51 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                            byte key = keyBytes[2];
                            Object[] name = new Object[1];
                            decodeName((byte) 3, key, (byte) (key + 1), name);
                            method = decoder.getMethod((String) name[0], int.class);
                            cache.put(-487325740, method);
                        }
                        decodedTable[index] = (Character) ((Method) method).invoke(null, args);
                    }
                    table = decodedTable;
                }

                char[] chars = new char[length];
                System.arraycopy(table, offset, chars, 0, length);
                if (bytes != null) {
                    int step = counterA + 81;
                    counterB = step % 128;
                    char[] result = new char[length];
                    mediaStatus.index = 0;
                    char previous = step % 2 == 0 ? '\u0001' : '\0';
                    while (mediaStatus.index < length) {
                        int position = mediaStatus.index;
                        int roll = counterA + 77;
                        counterB = roll % 128;
                        if (bytes[position] == 1) {
                            Object[] args = {(int) chars[position], (int) previous};

                            Map cache = ReflectionCache.cache;

                            Object method = cache.get(-2011211297);
                            if (method == null) {
                                Class<?> decoder = (Class<?>) ReflectionCache.loadClass((char) KeyEvent.keyCodeFromString(""),
                                        (KeyEvent.getMaxKeyCode() >> 16) + 1152,
                                        36 - ImageFormat.getBitsPerPixel(0));
                                byte key = keyBytes[2];
                                Object[] name = new Object[1];
                                decodeName((byte) 2, key, (byte) (key + 1), name);
                                method = decoder.getMethod((String) name[0], int.class, int.class);
                                cache.put(-2011211297, method);
                            }
                            result[position] = (Character) ((Method) method).invoke(null, args);
                        } else {
                            Object[] args = {(int) chars[position], (int) previous};

                            Map cache = ReflectionCache.cache;
                            Object method = cache.get(-1935613149);
                            if (method == null) {
                                Class<?> decoder = (Class<?>) ReflectionCache.loadClass((char) ((ViewConfiguration.getTouchSlop()
                                                >> 8) + 37442), View.MeasureSpec.getMode(0) + 1538,
                                        Color.rgb(0, 0, 0) + 16777281);
                                byte key = keyBytes[2];
                                Object[] name = new Object[1];
                                decodeName((byte) (key + 1), key, (byte) (key + 1), name);
                                method = decoder.getMethod((String) name[0], int.class, int.class);
                                cache.put(-1935613149, method);
                            }
                            result[position] = (Character) ((Method) method).invoke(null, args);
                        }
                        previous = result[mediaStatus.index];

                        // Advances mediaStatus to the next position.
                        Object[] statusArgs = {mediaStatus, mediaStatus};

                        Map cache = ReflectionCache.cache;
                        Object advance = cache.get(901100856);
                        if (advance == null) {
                            advance = ((Class<?>) ReflectionCache.loadClass((char) (ExpandableListView.getPackedPositionGroup(0L)
                                            + 59737), (KeyEvent.getMaxKeyCode() >> 16) + 194,
                                    35 - View.getDefaultSize(0, 0))).getMethod("", Object.class, Object.class);
                            cache.put(901100856, advance);
                        }
                        ((Method) advance).invoke(null, statusArgs);
                    }
                    chars = result;
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    System.arraycopy(copy, 0, chars, length - rotation, rotation);
                    System.arraycopy(copy, rotation, chars, 0, length - rotation);
                }
                if (reversed) {
                    char[] flipped = new char[length];
                    for (mediaStatus.index = 0; mediaStatus.index < length; ) {
                        int position = mediaStatus.index;
                        int roll = counterB + 33;
                        counterA = roll % 128;
                        if (roll % 2 != 0) {
                            flipped[position] = chars[length / position * 0];
                            continue;
                        }
                        flipped[position] = chars[length - position - 1];
                        mediaStatus.index = position + 1;
                    }
                    chars = flipped;
                }
                if (delta > 0) {
                    int roll = counterB + 115;
                    counterA = roll % 128;
                    for (mediaStatus.index = 0; mediaStatus.index < length; ++mediaStatus.index) {
                        chars[mediaStatus.index] -= params[2];
                    }
                }
                out[0] = new String(chars);
            } catch (Throwable w) {
                // Reflective calls wrap the real failure; throw that one instead.
                Throwable cause = w.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw w;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static void init() {
        keyBytes = new byte[]{};
        keyOffset = 153;
    }

    // Builds a method name from the key bytes and stores it in out[0].
    private static void decodeName(short seed, int start, byte count, Object[] out) {
        int length = 1 - count * 2;
        int value = 104 - seed * 2;
        byte[] key = keyBytes;
        int position = start + 4;
        byte[] result = new byte[length];
        int last = length - 1;
        int index = 0;
        if (key == null) {
            value = -position + last;
        }
        while (true) {
            position++;
            result[index] = (byte) value;
            if (index == last) {
                out[0] = new String(result, 0);
                return;
            }
            index++;
            value = -key[position] + value;
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
        throw (T) t;
    }
}

/*
 * Turns camera frames into bitmaps and bitmaps into Base64 JPEG text. imageToBitmap converts an
 * Image with getProjectJApikey.toBitmap and passes the result through
 * OriginType.rotateForOrientation. For the front camera it then flips the bitmap horizontally in
 * mirrorBitmap. bitmapToBase64 compresses at a JPEG quality chosen from the bitmap's size. All
 * methods share the static counters stateIndex and stateCounter, which each step reduces modulo
 * 128. The text for the null-bitmap error is built by decodeText, which calls methods resolved by
 * reflection and cached in ReflectionCache.methodCache.
 */
package io.unico.sdk.capture;

import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Utilitarios para conversao de imagens e strings
 */
public final class AcessoBioConfigJsonHostInfo {

    /**
     * Converte imagem capturada pela camera em Bitmap
     *
     * @param image        imagem
     * @param orientation  orientacao
     * @param isFrontCamera se a camera frontal esta ativa
     * @return um bitmap
     */

    public static android.graphics.Bitmap imageToBitmap(android.media.Image image, int orientation, boolean isFrontCamera, android.content.Context context) {
        OriginType originType = new OriginType();
        // On the front camera the flip is applied after rotation, so the mirror axis is the
        // already rotated image's vertical centre.
        if (isFrontCamera) {
            // obfuscation counters; an even value aborts below
            int counter = stateCounter + 107;
            stateIndex = counter % 128;
            return mirrorBitmap(originType.rotateForOrientation(orientation, getProjectJApikey.toBitmap(
                    image, context)));
        }
        android.graphics.Bitmap bitmap = originType.rotateForOrientation(orientation, getProjectJApikey.toBitmap(
                image, context));
        // With the initial stateIndex of 0 this yields 53, which becomes stateCounter and is odd,
        // so the bitmap is returned.
        int counter = stateIndex + 53;
        stateCounter = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
        return bitmap;
    }

    /**
     * The source bitmap is recycled in the finally block whether or not the flip succeeds, so
     * callers must not use it afterwards.
     */
    private static android.graphics.Bitmap mirrorBitmap(android.graphics.Bitmap bitmap) {
        android.graphics.Bitmap flippedBitmap;
        try {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // Scaling x by -1 around the centre keeps the flipped image in the same bounds; for
            // example, a 640-pixel-wide bitmap pivots at x = 320.
            matrix.postScale(-1, 1, bitmapWidth / 2f, bitmapHeight / 2f);
            flippedBitmap = android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
                    bitmapHeight, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is printed and then rethrown, so imageToBitmap's caller still sees the
            // failure.
            throw e;
        } finally {
            bitmap.recycle();
        }
        // For example, if stateCounter is 53 this sets stateIndex to 172 % 128 = 44 and
        // stateCounter to (44 + 63) % 128 = 107.
        int counter = stateCounter + 119;
        stateIndex = counter % 128;
        stateCounter = (stateIndex + 63) % 128;
        return flippedBitmap;
    }

    /**
     * Converte uma imagem em formato bitmap para string base64
     *
     *
     * @param bitmap        imagem
     * @param recycleBitmap se true realiza recycle do bitmap original apos a conversao
     * @return string base64
     */
    public static String bitmapToBase64(android.graphics.Bitmap bitmap, boolean recycleBitmap) {
        String byteArray;
        try {
            // A null bitmap raises IllegalArgumentException with text built by decodeText, and the
            // catch block below receives it.
            if (bitmap == null) {
                // Shift, length and key come from platform values: 17 minus the sign of the scroll
                // friction, 16 plus a normalized meta state, and 161 plus the sign of elapsed
                // realtime.
                float scrollFriction = ViewConfiguration.getScrollFriction();
                int shift = 17 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                int length = KeyEvent.normalizeMetaState(0) + 16;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                int key = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 161;
                Object[] message = new Object[1];
                decodeText(true, shift,
                        "",
                        length, key, message);
                throw new IllegalArgumentException(((String) message[0]).intern());
            }
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            // Large bitmaps get quality 70 and smaller ones 90. For example, 1920x1080 in
            // ARGB_8888 is 8,294,400 bytes, which exceeds 3,000,000 and so gets 70.
            if (bitmap.getByteCount() > 3000000) {
                int counter = stateIndex + 63;
                stateCounter = counter % 128;
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 70, bytes);
            } else {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, bytes);
                int counter = stateIndex + 121;
                stateCounter = counter % 128;
            }
            byte[] byteArrayLoc = bytes.toByteArray();
            // NO_WRAP keeps the Base64 output on one line with no newline characters.
            byteArray = android.util.Base64.encodeToString(byteArrayLoc, android.util.Base64.NO_WRAP);
            return byteArray;
        } catch (java.lang.Exception e) {
            // After a failure is printed, control reaches the final return, so the caller gets
            // null instead of an exception.
            e.printStackTrace();

        } finally {
            // Recycling happens on both success and failure when requested, so the caller must not
            // reuse the bitmap afterwards.
            if (recycleBitmap) {
                bitmap.recycle();
            }

        }
        return null;
    }

    /**
     * Builds a string byte by byte from a running sum. The sum starts at seed * 3 + 121, and each
     * later byte adds keyBytes[offset], where offset starts at 3 - offsetConst * 3 and advances by
     * one per byte. The output length is 1 - lengthFactor * 4; for example, a lengthFactor of -2
     * gives 9 bytes.
     */
    private static void decodeBytes(short seed, int offsetConst, byte lengthFactor, Object[] out) {
        byte[] key = keyBytes;
        int keyLength = 1 - lengthFactor
                *
                4;
        int acc = seed * 3 + 121;
        int offset = 3 - offsetConst * 3;
        byte[] result = new byte[keyLength];
        int i = 0;
        if (key == null) {
            acc += offset;
        }
        while (true) {
            int next = i + 1;
            result[i] = ((byte) acc);
            offset++;
            // The key is read only between writes, so a keyLength of 1 returns after one byte
            // without indexing the key.
            if (next == keyLength) {
                // The hibyte of 0 turns each byte into a char whose high byte is zero.
                out[0] = new String(result, 0);
                return;
            }
            acc = acc + key[offset];
            i = next;
        }
    }

    /**
     * decodeCounter and decodeStep are stepped by decodeText; stateIndex and stateCounter are
     * stepped by the image methods.
     */
    private static int decodeCounter;
    private static int decodeStep;
    private static int stateIndex;
    private static int stateCounter;
    /**
     * hashSeed is passed as the second argument to each reflective transform call.
     */
    private static int hashSeed;
    private static int keySeed;
    /**
     * keyBytes is the byte source that decodeBytes adds into its running sum.
     */
    private static byte[] keyBytes;

    static {
        // initKeys runs first so that keyBytes is set before any decode.
        initKeys();
        decodeCounter = 0;
        decodeStep = 1;
        int stateSeedLoc = 0;
        stateIndex = stateSeedLoc;
        stateCounter = 1;
        hashSeed = -1987507811;
    }

    // Builds a string from the encoded text; each character passes through reflectively resolved methods
    private static void decodeText(boolean reverse, int shift, String text, int length, int key,
    Object[] out) {
        // Each output char starts as key plus the input char, is replaced by the reflective
        // transform of that value and hashSeed, and then the state is advanced reflectively.
        // Afterwards the text is rotated left by shift and optionally reversed, and the result is
        // stored in out[0].
        try {
            int step = decodeStep + 113;
            int counter = step % 128;
            decodeCounter = counter;
            if (step % 2 != 0) {
                throw null;
            }
            char[] chars;
            if (text != null) {
                counter += 29;
                decodeStep = counter % 128;
                chars = text.toCharArray();
                if (counter % 2 == 0) {
                    int trap = 69 / 0;
                }
            } else {
                chars = null;
            }
            DecodeState state = new DecodeState();
            // The output is sized by length, not by the text, so the text must hold at least
            // length characters.
            char[] result = new char[length];
            state.index = 0;
            try {
                while (state.index < length) {
                    int position = state.index;
                    char shifted = result[position] = (char) (key + (state.current = chars[position]));
                    // Methods are resolved once and cached under fixed integer keys, so later
                    // characters skip the reflective lookup.
                    Map methodCache = ReflectionCache.methodCache;
                    Object transform = methodCache.get(2143533142);
                    if (transform == null) {
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        Class owner = (Class) ReflectionCache.resolveClass((elapsedCpuTime < 0L ? -1
                                : elapsedCpuTime == 0L ? 0 : 1) + 953, (char) View.resolveSize(0, 0),
                                78 - TextUtils.indexOf("", '0'));
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        decodeBytes(zero, zero, zero, name);
                        // The resolved method must be static, take two ints and return a
                        // Character, as the invoke and cast below require.
                        transform = owner.getMethod((String) name[0], int.class, int.class);
                        methodCache.put(2143533142, transform);
                    }
                    result[position] = (Character) ((Method) transform).invoke(null, (int) shifted, hashSeed);
                    Object advance = methodCache.get(413938983);
                    if (advance == null) {
                        advance = ((Class) ReflectionCache.resolveClass(343 - View.getDefaultSize(0, 0),
                                (char) (ViewConfiguration.getEdgeSlop() >> 16), 34 - TextUtils.indexOf("", '0', 0)))
                                .getMethod("", Object.class, Object.class);
                        methodCache.put(413938983, advance);
                    }
                    ((Method) advance).invoke(null, state, state);
                }

                // Rotates the text left by shift; for example, length 5 and shift 2 turn abcde
                // into cdeab. shift must not exceed length.
                if (shift > 0) {
                    state.shift = shift;
                    char[] temp = new char[length];
                    System.arraycopy(result, 0, temp, 0, length);
                    System.arraycopy(temp, 0, result, length - state.shift,
                            state.shift);
                    System.arraycopy(temp, state.shift, result, 0,
                            length - state.shift);
                }
                if (reverse) {
                    char[] temp = new char[length];
                    state.index = 0;
                    while (state.index < length) {
                        int position = state.index;
                        int reverseStep = decodeCounter + 41;
                        decodeStep = reverseStep % 128;
                        if (reverseStep % 2 == 0) {
                            temp[position] = result[length + position + 1];
                            Map methodCache = ReflectionCache.methodCache;
                            Object advance = methodCache.get(413938983);
                            if (advance == null) {
                                advance = ((Class) ReflectionCache.resolveClass(342
                                        - TextUtils.lastIndexOf("", '0', 0, 0),
                                        (char) ExpandableListView.getPackedPositionType(0L),
                                        83 - AndroidCharacter.getMirror('0')))
                                        .getMethod("", Object.class, Object.class);
                                methodCache.put(413938983, advance);
                            }
                            ((Method) advance).invoke(null, state, state);
                        } else {
                            // Reads from the mirrored position; for example, with length 3, abc
                            // becomes cba.
                            temp[position] = result[length - position - 1];
                            Map methodCache = ReflectionCache.methodCache;
                            Object advance = methodCache.get(413938983);
                            if (advance == null) {
                                advance = ((Class) ReflectionCache.resolveClass(KeyEvent.keyCodeFromString("")
                                        + 343, (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                        (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 35))
                                        .getMethod("", Object.class, Object.class);
                                methodCache.put(413938983, advance);
                            }
                            ((Method) advance).invoke(null, state, state);
                        }
                    }
                    // The reversed copy replaces the rotated result.
                    result = temp;
                }
            } catch (Throwable e) {
                // Reflective calls wrap their failures, so the underlying cause is rethrown when
                // one exists.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            out[0] = new String(result);
        } catch (Throwable thrown) {
            // Passing through rethrow lets checked throwables escape a method that declares none.
            throw rethrow(thrown);
        }
    }

    /**
     * Resets keyBytes and keySeed. The static initializer calls it, and since it is public it can
     * be called again later.
     */
    public static void initKeys() {
        keyBytes = new byte[]{};
        keySeed = 101;
    }

    // Throws any Throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable propagates unchanged, and the
        // RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }

}

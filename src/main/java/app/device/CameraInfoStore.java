/*
 * Gathers camera properties into a JSON object when constructed and serves values back from it.
 * The constructor calls populateCameraInfo, which gets the camera ids from the CameraManager; for
 * each camera whose LENS_FACING is 0 it records the largest SurfaceTexture output size via
 * recordLargestSize, a flash flag from hasFlashCamera and the camera count, and with no cameras it
 * writes fixed default entries. Every JSON key, feature name and service name is built at runtime
 * by decodeString, which maps each char through a method looked up by reflection and cached in
 * ReflectionCache.methodCache. The static counters stepA, stepB, phase and cursor are shared by
 * the methods and rewritten modulo 128. getInt, getLong and getLastLong read from store and return
 * 0 on any exception.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import io.unico.sdk.capture.ReflectionCache;

public class CameraInfoStore {

    /**
     * Passed as the second int argument to the reflected char-mapping method in decodeString, so
     * initDecodeKey must set it before the first decode.
     */
    public static int keyCode;
    /**
     * Read by decodeWithTable as a sequence of byte deltas; initKeyTable assigns it at the start
     * of the static initializer.
     */
    public static byte[] keyTable = null;
    public static int seed;
    /**
     * stepA, stepB, phase and cursor are shared counters; each write stores a sum modulo 128, so
     * with non-negative operands they stay in 0 to 127.
     */
    public static int stepA;
    public static int stepB;
    public static int phase;
    public static int cursor;
    /**
     * The five static keys below are decoded once in the static initializer and interned, so every
     * instance shares the same String objects.
     */
    public static String keyElapsed;
    public static String cameraService;
    public static String keyCameraIds;
    public static String keyError;
    public static String keyFlash;
    /**
     * Replaced with a new JSONObject at the start of every populateCameraInfo call; the getters
     * catch Exception, so a missing key or a null store gives 0 rather than an error.
     */
    public JSONObject store;
    /**
     * Used by populateCameraInfo and hasFlashCamera to reach system services, so it has to be
     * assigned before either runs.
     */
    public Context   context;

    static {
        // The table is set up first because decodeString can reach decodeWithTable when a
        // reflected method is not yet cached.
        initKeyTable();
        stepA = 0;
        stepB = 1;
        phase = 0;
        cursor = 1;
        // keyCode is set after the counters but before the first decodeString call below, which
        // passes it to the mapping method for every character.
        initDecodeKey();

        // One-element out array reused for each decode; every decodeString call overwrites
        // result[0], so each value is read and interned before the next call.
        Object[] result = new Object[1];
        decodeString("", 6 - (ViewConfiguration.getFadingEdgeLength() >> 16), 203 - TextUtils.indexOf("", '0', 0, 0), 1 - TextUtils.lastIndexOf("", '0'), false, result);
        keyElapsed = ((String) result[0]).intern();

        decodeString("", 5 - ExpandableListView.getPackedPositionChild(0L), 206 - (ViewConfiguration.getTapTimeout() >> 16), Color.alpha(0) + 3, true, result);
        cameraService = ((String) result[0]).intern();

        decodeString("", 2 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), (android.os.Process.getThreadPriority(0) + 20 >> 6) + 212, -TextUtils.lastIndexOf("", '0'), false, result);
        keyCameraIds = ((String) result[0]).intern();

        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        decodeString("", (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 6, (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 208, KeyEvent.normalizeMetaState(0) + 6, false, result);
        keyError = ((String) result[0]).intern();

        float maxVolume = AudioTrack.getMaxVolume();
        decodeString("", 6 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), View.MeasureSpec.getSize(0) + 204, -TextUtils.indexOf("", '0', 0, 0), true, result);
        keyFlash = ((String) result[0]).intern();

        int parity = cursor + 7;
        phase = parity % 128;
        if (parity % 2 != 0) {
            throw null;
        }
    }

    /**
     * The constructor populates store right away, so the getters have data as soon as it returns;
     * any Throwable from populateCameraInfo leaves the constructor unchanged through rethrow.
     */
    public CameraInfoStore(Context context) {
        this.context = context;
        populateCameraInfo();
    }

    public static void initDecodeKey() {
        keyCode = 33978813;
    }

    // Decodes an obfuscated string and stores the result in out[0].
    public static void decodeString(String source, int length, int offset, int rotation, boolean reverse, Object[] out) {
        // Works in three passes over a buffer of length chars: each char is the source char plus
        // offset and is then replaced by the reflected mapping with keyCode; the buffer is then
        // rotated left by rotation positions; finally it is reversed when reverse is true.
        try {
            int parity = stepA + 19;
            stepB = parity % 128;
            if (parity % 2 == 0) {
                throw null;
            }
            char[] sourceChars = source != null ? source.toCharArray() : null;
            // The counter holds the source char (valueA), the loop index (valueB) and the rotation
            // (valueC); it is also passed twice to a reflected method below.
            TripleCounter counter = new TripleCounter();
            char[] decoded = new char[length];
            counter.valueB = 0;
            // The loop body never increments valueB itself, so the loop ends only through the
            // reflected call that receives the counter.
            while (counter.valueB < length) {
                int position = counter.valueB;
                // The char cast keeps only the low 16 bits of offset plus the source char, so the
                // sum wraps around modulo 65536.
                char shifted = decoded[position] = (char) (offset + (counter.valueA = sourceChars[position]));
                int key = keyCode;
                Map cache;
                char mapped;
                try {
                    Object[] args = new Object[]{(int) shifted, key};
                    cache = ReflectionCache.methodCache;
                    // The method is looked up under a fixed int key; only the first use pays for
                    // loadClass and getMethod, and later calls reuse the cached Method.
                    Object method = cache.get(-1863705128);
                    if (method == null) {
                        Class<?> owner = (Class<?>) ReflectionCache.loadClass(11 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                (char) Color.red(0), 2362 - TextUtils.indexOf("", "", 0));
                        method = owner.getMethod("", int.class, int.class);
                        cache.put(-1863705128, method);
                    }
                    // The method is static (invoked with a null receiver) and returns a boxed
                    // Character, which is unboxed into mapped.
                    mapped = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable error) {
                    // Method.invoke wraps the target's own exception in InvocationTargetException;
                    // throwing the cause passes that original exception up, and errors without a
                    // cause are thrown as they are.
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                decoded[position] = mapped;
                try {
                    Object[] args = new Object[]{counter, counter};
                    Object method = cache.get(-25434093);
                    if (method == null) {
                        Class<?> owner = (Class<?>) ReflectionCache.loadClass(11 - Color.red(0),
                                (char) (Color.rgb(0, 0, 0) + 16777216), 1487 - KeyEvent.normalizeMetaState(0));
                        Object[] name = new Object[1];
                        // The reflected method name is produced by decodeWithTable and is resolved
                        // only on a cache miss.
                        decodeWithTable((byte) 0, (byte) 0, (byte) 0, name);
                        method = owner.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-25434093, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
            }

            // Rotation runs only for a positive count, which must not exceed length or
            // System.arraycopy throws IndexOutOfBoundsException. Example: length 5, rotation 2,
            // "abcde" becomes "cdeab".
            if (rotation > 0) {
                int rotateParity = stepA + 37;
                stepB = rotateParity % 128;
                counter.valueC = rotation;
                char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                // The first rotation chars of the copy go to the tail of decoded.
                System.arraycopy(copy, 0, decoded, length - counter.valueC, counter.valueC);
                // The remaining length minus rotation chars shift to the front.
                System.arraycopy(copy, counter.valueC, decoded, 0, length - counter.valueC);
            }

            // Reverses into a new array, for example "cdeab" becomes "baedc"; as in the first
            // loop, valueB advances only through the reflected counter call.
            if (reverse) {
                char[] reversed = new char[length];
                counter.valueB = 0;
                int reverseParity = stepA + 77;
                stepB = reverseParity % 128;
                while (counter.valueB < length) {
                    reversed[counter.valueB] = decoded[length - counter.valueB - 1];
                    try {
                        Object[] args = new Object[]{counter, counter};
                        Map cache = ReflectionCache.methodCache;
                        Object method = cache.get(-25434093);
                        if (method == null) {
                            long childPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                            Class<?> owner = (Class<?>) ReflectionCache.loadClass(11 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                                    (char) (android.os.Process.myPid() >> 22),
                                    1486 - (childPosition < 0L ? -1 : childPosition == 0L ? 0 : 1));
                            Object[] name = new Object[1];
                            decodeWithTable((byte) 0, (byte) 0, (byte) 0, name);
                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-25434093, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                }
                decoded = reversed;
            }

            out[0] = new String(decoded);
        } catch (Throwable e) {
            // rethrow lets checked Throwables escape without a throws clause, and the throw
            // statement tells the compiler this path ends.
            throw rethrow(e);
        }
    }

    /**
     * Reads one int from store under a key decoded at call time, with the decode arguments chosen
     * by the parity of cursor plus 117. JSONObject.getInt throws JSONException when the key is
     * missing or not numeric, and that is caught and turned into 0.
     */
    public int getInt() {
        int parity = cursor + 117;
        phase = parity % 128;
        try {
            JSONObject json = store;
            Object[] result = new Object[1];
            if (parity % 2 != 0) {
                decodeString("", 80 >>> View.combineMeasuredStates(0, 1), 32472 >> ViewConfiguration.getKeyRepeatDelay() / 14,
                        31 / ExpandableListView.getPackedPositionType(1L), false, result);
            } else {
                decodeString("", View.combineMeasuredStates(0, 0) + 6, 208 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                        ExpandableListView.getPackedPositionType(0L) + 6, false, result);
            }
            return json.getInt(((String) result[0]).intern());
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * Reads a long from store the same way; on success cursor is advanced from phase before
     * returning, while a failure returns 0 and leaves cursor unchanged.
     */
    public long getLong() {
        int parity = cursor + 103;
        phase = parity % 128;
        long value;
        try {
            JSONObject json = store;
            Object[] result = new Object[1];
            float friction = ViewConfiguration.getScrollFriction();
            if (parity % 2 != 0) {
                decodeString("", 3 << (friction > 1.0F ? 1 : friction == 1.0F ? 0 : -1), 1021 / (ViewConfiguration.getTapTimeout() + 35),
                        5 << Gravity.getAbsoluteGravity(1, 1), false, result);
            } else {
                decodeString("", (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1) + 5, 206 - (ViewConfiguration.getTapTimeout() >> 16),
                        Gravity.getAbsoluteGravity(0, 0) + 3, true, result);
            }
            value = json.getLong(((String) result[0]).intern());
        } catch (Exception exception) {
            return 0L;
        }
        int next = phase + 105;
        cursor = next % 128;
        return value;
    }

    /**
     * Answers true if either a package feature, whose name is decoded at call time, is present or
     * any camera reports FLASH_INFO_AVAILABLE. Unlike the getters, it wraps every exception in a
     * RuntimeException instead of returning a default.
     */
    public boolean hasFlashCamera() {
        int parity = phase + 65;
        cursor = parity % 128;
        try {
            PackageManager pm = context.getPackageManager();
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            Object[] result = new Object[1];
            decodeString("", 29 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1), 200 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                    23 - (ViewConfiguration.getKeyRepeatDelay() >> 16), true, result);
            // The feature check comes first, so the camera scan runs only when the feature is not
            // reported.
            boolean flashAvailable = pm.hasSystemFeature(((String) result[0]).intern());
            if (flashAvailable) {
                int next = phase + 31;
                cursor = next % 128;
                return true;
            }

            float complexFloat = TypedValue.complexToFloat(0);
            decodeString("", (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 6, 204 - (complexFloat > 0.0F ? 1 : complexFloat == 0.0F ? 0 : -1),
                    Gravity.getAbsoluteGravity(0, 0) + 5, true, result);
            // The cast requires the decoded name to select a service that returns a CameraManager;
            // otherwise a ClassCastException is thrown and wrapped below.
            CameraManager manager = (CameraManager) context.getSystemService(((String) result[0]).intern());
            String[] cameraIds = manager.getCameraIdList();
            // Returns on the first camera with flash, so an empty id list falls through to false.
            // A null FLASH_INFO_AVAILABLE value makes booleanValue throw a NullPointerException,
            // which is also wrapped.
            for (String id : cameraIds) {
                if (manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE).booleanValue()) {
                    int next = phase + 89;
                    cursor = next % 128;
                    return true;
                }
            }

            return false;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads another long from store under its own decoded key, returning 0 when the read fails.
     */
    public long getLastLong() {
        int parity = phase + 123;
        cursor = parity % 128;
        long value;
        try {
            JSONObject json = store;
            Object[] result = new Object[1];
            if (parity % 2 != 0) {
                decodeString("", ExpandableListView.getPackedPositionChild(0L) + 7, 204 - Color.green(0),
                        2 - KeyEvent.normalizeMetaState(0), false, result);
            } else {
                decodeString("", ExpandableListView.getPackedPositionChild(0L) + 106, 18004 - Color.green(1),
                        KeyEvent.normalizeMetaState(0) + 4, false, result);
            }
            value = json.getLong(((String) result[0]).intern());
        } catch (Exception exception) {
            return 0L;
        }
        int next = cursor + 19;
        phase = next % 128;
        if (next % 2 == 0) {
            return value;
        }
        throw null;
    }

    /**
     * Rebuilds store from the current cameras. The inner catch turns any Exception into a
     * Throwable whose class is loaded through ReflectionCache and built with only the original
     * message, so the original cause and stack trace are not carried over; the outer catch
     * rethrows it unchanged.
     */
    public void populateCameraInfo() {
        try {
            try {
                store = new JSONObject();
                long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
                Object[] result = new Object[1];
                decodeString("", 6 - (groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1), 204 - (ViewConfiguration.getLongPressTimeout() >> 16),
                        (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 5, true, result);
                // The camera service is looked up through the decoded name and cast to
                // CameraManager.
                CameraManager cameraManager = (CameraManager) context.getSystemService(((String) result[0]).intern());
                String[] cameraIds = cameraManager.getCameraIdList();

                // With no cameras, five default entries are written: two decoded string values and
                // three zeros.
                if (cameraIds.length <= 0) {
                    // Default values if no cameras found
                    long cpuTime = android.os.Process.getElapsedCpuTime();
                    decodeString("", (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 4, (ViewConfiguration.getEdgeSlop() >> 16) + 204,
                            1 - View.combineMeasuredStates(0, 0), true, result);
                    String firstKey = ((String) result[0]).intern();
                    decodeString("", 4 - Color.alpha(0), 212 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                            3 - (ViewConfiguration.getJumpTapTimeout() >> 16), false, result);
                    store.put(firstKey, ((String) result[0]).intern());

                    decodeString("", View.MeasureSpec.makeMeasureSpec(0, 0) + 6, 208 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            6 - TextUtils.getOffsetAfter("", 0), false, result);
                    store.put(((String) result[0]).intern(), 0);

                    float friction = ViewConfiguration.getScrollFriction();
                    decodeString("", (ViewConfiguration.getScrollDefaultDelay() >> 16) + 2, (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1) + 211,
                            1 - KeyEvent.keyCodeFromString(""), false, result);
                    String secondKey = ((String) result[0]).intern();
                    decodeString("", -16777212 - Color.rgb(0, 0, 0), 212 - (ViewConfiguration.getTapTimeout() >> 16),
                            3 - (ViewConfiguration.getTouchSlop() >> 8), false, result);
                    store.put(secondKey, ((String) result[0]).intern());

                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    decodeString("", 6 - (ViewConfiguration.getPressedStateDuration() >> 16), 206 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                            3 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1), true, result);
                    store.put(((String) result[0]).intern(), 0);

                    decodeString("", (ViewConfiguration.getPressedStateDuration() >> 16) + 6, (ViewConfiguration.getPressedStateDuration() >> 16) + 204,
                            Color.green(0) + 2, false, result);
                    store.put(((String) result[0]).intern(), 0);
                } else {
                    // The key decode arguments are the same on every iteration, so when several
                    // cameras match, later puts overwrite earlier ones and the last matching
                    // camera's values remain.
                    for (int index = 0; index < cameraIds.length; index++) {
                        int parity = phase + 125;
                        cursor = parity % 128;
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraIds[index]);
                        // intValue on a null LENS_FACING throws a NullPointerException, which the
                        // catch below converts.
                        int facing = characteristics.get(CameraCharacteristics.LENS_FACING).intValue();
                        if (parity % 2 == 0) {
                            int check = 63 / 0;
                        }
                        // Only cameras with facing value 0 are recorded
                        if (facing != 0) {
                            // 0 equals CameraCharacteristics.LENS_FACING_FRONT, so every other
                            // facing value is skipped here.
                            continue;
                        }

                        // Find largest resolution
                        recordLargestSize(characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                                .getOutputSizes(SurfaceTexture.class));

                        // Check flash
                        boolean hasFlash = hasFlashCamera();
                        // hasFlashCamera checks the feature and all cameras, not only the one in
                        // this iteration, so the stored flag is the same for each matching camera.
                        decodeString("", 53 - AndroidCharacter.getMirror('0'), 203 - android.os.Process.getGidForName(""),
                                1 - KeyEvent.normalizeMetaState(0), true, result);
                        store.put(((String) result[0]).intern(), hasFlash);

                        float complexFloat = TypedValue.complexToFloat(0);
                        decodeString("", 6 - (ViewConfiguration.getTapTimeout() >> 16), 208 - (complexFloat > 0.0F ? 1 : complexFloat == 0.0F ? 0 : -1),
                                6 - View.resolveSize(0, 0), false, result);
                        // Stores the total number of camera ids, including cameras skipped by the
                        // facing check.
                        store.put(((String) result[0]).intern(), cameraIds.length);
                    }
                }
            } catch (Exception e) {
                String message = e.getMessage();
                Throwable wrapped;
                try {
                    Object[] args = {message};
                    Map cache = ReflectionCache.methodCache;
                    // The exception constructor taking a String is cached under its own key, so
                    // reflection runs only on the first failure.
                    Object constructor = cache.get(-1345790808);
                    if (constructor == null) {
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
                        long elapsed = SystemClock.elapsedRealtime();
                        constructor = ((Class<?>) ReflectionCache.loadClass((degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 24,
                                (char) ((groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1) + 27346),
                                (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1) + 1334))
                                .getDeclaredConstructor(String.class);
                        cache.put(-1345790808, constructor);
                    }
                    wrapped = (Throwable) ((Constructor<?>) constructor).newInstance(args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                throw wrapped;
            }
            int parity = cursor + 25;
            phase = parity % 128;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Finds the size with the largest width times height and writes its width, height and area
     * into store. The long cast before multiplying avoids int overflow. Example: 1920x1080 (area
     * 2,073,600) replaces 1280x720 (921,600). A size whose area equals the current maximum does
     * not replace it, so the first of equal sizes is kept. An empty array writes zeros for all
     * three.
     */
    public final void recordLargestSize(Size[] sizes) {
        try {
            new HashMap<>();
            long maxArea = 0L;
            long largestWidth = 0L;
            long largestHeight = 0L;

            for (int index = 0; index < sizes.length; index++) {
                int parity = phase + 119;
                cursor = parity % 128;
                Size size = sizes[index];
                long currentArea;
                if (parity % 2 == 0) {
                    currentArea = (long) size.getWidth() % size.getHeight();
                    if (maxArea >= currentArea) {
                        continue;
                    }
                } else {
                    currentArea = (long) size.getWidth() * size.getHeight();
                    if (maxArea >= currentArea) {
                        continue;
                    }
                }
                int next = phase + 125;
                cursor = next % 128;
                if (next % 2 != 0) {
                    largestWidth = size.getWidth();
                    largestHeight = size.getHeight();
                    maxArea = currentArea;
                    continue;
                }
                size.getWidth();
                size.getHeight();
                throw null;
            }

            Object[] result = new Object[1];
            decodeString("", View.resolveSizeAndState(0, 0, 0) + 6, (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 206,
                    3 - TextUtils.indexOf("", ""), true, result);
            // store must already exist: only JSONException is caught here, so a null store throws
            // a NullPointerException out of this method.
            store.put(((String) result[0]).intern(), largestWidth);
            decodeString("", 6 - KeyEvent.normalizeMetaState(0), TextUtils.lastIndexOf("", '0') + 205,
                    TextUtils.indexOf("", '0', 0) + 3, false, result);
            store.put(((String) result[0]).intern(), largestHeight);
            decodeString("", 2 - (android.os.Process.getThreadPriority(0) + 20 >> 6), 212 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                    View.getDefaultSize(0, 0) + 1, false, result);
            // The area is written as the long product from the scan, not recomputed from the
            // stored width and height.
            store.put(((String) result[0]).intern(), maxArea);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // Builds a string from the key table; used to resolve a reflected method name.
    public static void decodeWithTable(byte offset, int amount, int str, Object[] objArray) {
        // The output has amount*3+1 bytes. The first byte is str*4+99 and each later byte adds the
        // next table delta, starting at index 4 minus offset*3. When amount is 0 the count is 1,
        // and the loop returns after writing the first byte without reading the table.
        int value = str * 4 + 99;
        byte[] tab = keyTable;
        int count = amount * 3 + 1;
        int position = 4 - offset * 3;
        byte[] bytes = new byte[count];
        int written;
        // With no table, the start index moves up by one and the first value grows by count; later
        // reads from the null table would throw a NullPointerException, so this only completes
        // when count is 1.
        if (tab == null) {
            position++;
            written = 0;
            value = count + value;
        } else {
            written = 0;
        }
        while (true) {
            int next = written + 1;
            // The byte cast keeps only the low 8 bits of the running value, so the sums wrap
            // around.
            bytes[written] = (byte) value;
            if (next == count) {
                // The String(byte[], int) constructor uses the argument as the high byte of each
                // char, so with 0 each char is its byte value in the range 0 to 255.
                objArray[0] = new String(bytes, 0);
                return;
            }
            byte delta = tab[position];
            position++;
            written = next;
            value += delta;
        }
    }

    /**
     * The table is empty, and seed is not read anywhere in this class.
     */
    public static void initKeyTable() {
        keyTable = new byte[]{};
        seed = 238;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

package com.privora.acessobio_android.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Size;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.services.dto.ErrorBio;

import io.unico.sdk.capture.CameraSelectors;
import io.unico.sdk.capture.CaptureError;
import io.unico.sdk.capture.CaptureListener;
import io.unico.sdk.capture.DecodeState;
import io.unico.sdk.capture.ScreenId;
import io.unico.sdk.capture.ScreenTracker;

import java.lang.reflect.Method;
import java.util.Map;

import com.google.common.util.concurrent.ListenableFuture;
import io.unico.sdk.capture.ReflectionCache;

/**
 * This activity is domain of the Selfie Capture
 */
public abstract class CameraXBaseActivity extends AppCompatActivity {

    private static byte[] stringData = null;
    private static int stringSeed;
    public static CaptureListener listener;
    private static long decodeKeyLong;
    private static int decodeKeyInt;
    private static char decodeKeyChar;
    private static int decodeCounter;
    private static int decodeToggle;
    private static int flowCounter;
    private static int flowToggle;
    private static String decodedConstant;

    public PreviewView previewView;

    public ListenableFuture<ProcessCameraProvider> cameraProviderSource;

    public boolean closed = false;

    static {
        initStringData();
        int i = 0;
        decodeCounter = 0;
        decodeToggle = 1;
        flowCounter = 0;
        flowToggle = 1;
        initDecodeKeys();
        int i1 = ViewConfiguration.getMaximumFlingVelocity() >> 16;
        char c = (char) (ViewConfiguration.getEdgeSlop() >> 16);
        Object[] strArr = new Object[1];
        decodeString("\u0000\u0000\u0000\u0000", i1, "", c, "", strArr);
        decodedConstant = ((String) strArr[0]).intern();
        int i2 = flowToggle + 11;
        flowCounter = i2 % 128;
        if ((i2 % 2 == 0 ? 1 : i) == 0) {
            throw null;
        }
    }

    /**
     * Decodes an obfuscated string; the result is stored in {@code result[0]}.
     */
    private static void decodeString(String table, int tableShift, String data, char keyMask, String key,
                                     Object[] result) {
        char[] keyChars;
        if (key != null) {
            int i1 = decodeCounter + 101;
            decodeToggle = i1 % 128;
            int i2 = i1 % 2;
            keyChars = key.toCharArray();
            int i3 = decodeCounter + 51;
            decodeToggle = i3 % 128;
            int i4 = i3 % 2;
        } else {
            keyChars = null;
        }
        char[] dataChars;
        if (data != null) {
            int i1 = decodeCounter + 29;
            decodeToggle = i1 % 128;
            int i2 = i1 % 2;
            dataChars = data.toCharArray();
        } else {
            dataChars = null;
        }
        char[] tableChars = table != null ? table.toCharArray() : null;
        DecodeState state = new DecodeState();
        int keyLength = keyChars.length;
        char[] keyCopy = new char[keyLength];
        int tableLength = tableChars.length;
        char[] tableCopy = new char[tableLength];
        System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
        System.arraycopy(tableChars, 0, tableCopy, 0, tableLength);
        // The key is stripped (empty): there is no first char to mask.
        if (keyLength > 0) {
            keyCopy[0] ^= keyMask;
        }
        tableCopy[2] += (char) tableShift;
        int dataLength = dataChars.length;
        char[] output = new char[dataLength];
        state.index = 0;
        while (state.index < dataLength) {
            Map methods;
            int intValue;
            int intValue2;
            try {
                Object[] args = {state};
                methods = ReflectionCache.methods;
                Object method = methods.get(1654971293);
                if (method == null) {
                    int classSeed = (ViewConfiguration.getWindowTouchSlop() >> 8) + 1093;
                    long time = SystemClock.currentThreadTimeMillis();
                    Class type = (Class) ReflectionCache.loadClass(classSeed,
                            (char) ((time < -1L ? -1 : time == -1L ? 0 : 1) + 13106),
                            TextUtils.lastIndexOf("", '0') + 102);
                    byte b = (byte) 0;
                    byte b2 = (byte) (b + 1);
                    Object[] name = new Object[1];
                    decodeName(b, b2, (byte) (b2 - 1), name);
                    method = type.getMethod((String) name[0], Object.class);
                    methods.put(1654971293, method);
                }
                intValue = (Integer) ((Method) method).invoke(null, args);
                Object[] args2 = {state};
                Object method2 = methods.get(1611408395);
                if (method2 == null) {
                    method2 = ((Class) ReflectionCache.loadClass(View.resolveSize(0, 0) + 105,
                            (char) (35617 - (ViewConfiguration.getFadingEdgeLength() >> 16)),
                            37 - TextUtils.indexOf("", "", 0))).getMethod("", Object.class);
                    methods.put(1611408395, method2);
                }
                intValue2 = (Integer) ((Method) method2).invoke(null, args2);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                throw sneakyThrow(cause != null ? cause : th);
            }
            int i6 = keyCopy[state.index % 4] * 32718;
            char c2 = tableCopy[intValue];
            try {
                Object[] args = new Object[3];
                args[2] = (int) c2;
                args[1] = i6;
                args[0] = state;
                Object method3 = methods.get(-1984982868);
                if (method3 == null) {
                    long time = SystemClock.currentThreadTimeMillis();
                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    Class type = (Class) ReflectionCache.loadClass(
                            1573 - (time < -1L ? -1 : time == -1L ? 0 : 1),
                            (char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                            50 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
                    byte b = (byte) 0;
                    byte b2 = (byte) b;
                    Object[] name = new Object[1];
                    decodeName(b, b2, (byte) b2, name);
                    Class[] types = new Class[3];
                    types[0] = Object.class;
                    types[2] = types[1] = int.class;
                    method3 = type.getMethod((String) name[0], types);
                    methods.put(-1984982868, method3);
                }
                ((Method) method3).invoke(null, args);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                throw sneakyThrow(cause != null ? cause : th);
            }
            int i7 = keyCopy[intValue2] * 32718;
            char c3 = tableCopy[intValue];
            char charValue;
            try {
                Object[] args = new Object[2];
                args[1] = (int) c3;
                args[0] = i7;
                Object method4 = methods.get(-926706974);
                if (method4 == null) {
                    Class type = (Class) ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 412,
                            (char) (ViewConfiguration.getLongPressTimeout() >> 16),
                            android.os.Process.getGidForName("") + 45);
                    byte b3 = (byte) 0;
                    byte b4 = (byte) (b3 + 2);
                    Object[] name = new Object[1];
                    decodeName(b3, b4, (byte) (b4 - 2), name);
                    Class[] types = new Class[2];
                    types[1] = types[0] = int.class;
                    method4 = type.getMethod((String) name[0], types);
                    methods.put(-926706974, method4);
                }
                charValue = (Character) ((Method) method4).invoke(null, args);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                throw sneakyThrow(cause != null ? cause : th);
            }
            tableCopy[intValue2] = charValue;
            char c4 = keyCopy[intValue2] = (char) state.nextChar;
            int i5 = state.index;
            output[i5] = (char) (int) (c4 ^ dataChars[i5] ^ (decodeKeyLong ^ 0xaaee161311e04868L)
                    ^ (int) (decodeKeyInt ^ 0xaaee161311e04868L)
                    ^ (char) (int) (decodeKeyChar ^ 0xaaee161311e04868L));
            state.index = i5 + 1;
        }
        result[0] = new String(output);
    }

    public static void initDecodeKeys() {
        decodeKeyLong = -6129937771644565400L;
        decodeKeyInt = 299911272;
        decodeKeyChar = '\u9976';
    }

    /**
     * Passes the frame on to {@link #setAnalizy}; on failure the error is reported and the activity closes.
     */
    private void analyzeImage(ImageProxy imageProxy) {
        int i = flowCounter + 115;
        flowToggle = i % 128;
        int i2 = i % 2 == 0 ? 27 : 61;
        try {
            if (i2 == 61) {
                setAnalizy(imageProxy);
                return;
            }
            setAnalizy(imageProxy);
            throw null;
        } catch (Exception e) {
            // reported below
        }
        CaptureError error = CaptureError.ANALYZER_FAILURE;
        listener.onError(new ErrorBio(error.getCode(), error.getMessage()));
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        int i = flowToggle + 17;
        flowCounter = i % 128;
        int i1 = i % 2;
        super.onCreate(bundle);
        setContentView(R.layout.activity_camerax_selfie);
        int i2 = flowToggle + 53;
        flowCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override
    public void onDestroy() {
        int i = flowCounter + 41;
        flowToggle = i % 128;
        int i1 = i % 2;
        super.onDestroy();
        ScreenTracker tracker = ScreenTracker.INSTANCE;
        ScreenTracker.release(ScreenId.CameraXBaseActivity);
        int i2 = flowToggle + 115;
        flowCounter = i2 % 128;
        if ((i2 % 2 != 0 ? 99 : 79) != 99) {
            return;
        }
        int i3 = 43 / 0;
    }

    public boolean isLargeScreen() {
        int i = flowToggle + 39;
        flowCounter = i % 128;
        int i1 = i % 2 != 0 ? 11 : 63;
        boolean z = false;
        if (i1 != 63 ? (getResources().getConfiguration().screenLayout & 0x3f) >= 3
                : (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int i2 = flowToggle + 71;
            flowCounter = i2 % 128;
            int i3 = i2 % 2;
            z = true;
        } else {
            int i2 = flowToggle + 77;
            flowCounter = i2 % 128;
            int i3 = i2 % 2;
        }
        return z;
    }

    /**
     * Binds image analysis, preview and capture to this activity, using lens facing 0 when {@code z} is set
     * and 1 otherwise.
     */
    public void bindCameraUseCases(@NonNull ProcessCameraProvider cameraProvider, boolean z) {
        int i = flowCounter + 57;
        int i1 = i % 128;
        flowToggle = i1;
        int i2 = i % 2;
        int lensFacing;
        if (!z) {
            lensFacing = 1;
        } else {
            i1 += 15;
            flowCounter = i1 % 128;
            int i4 = i1 % 2;
            lensFacing = 0;
        }
        CameraSelector selector = CameraSelectors.forLensFacing(lensFacing);
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().setDefaultResolution(new Size(720, 1280))
                .setMaxResolution(new Size(720, 1280)).setTargetResolution(new Size(720, 1280))
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).setCameraSelector(selector)
                .setTargetRotation(Surface.ROTATION_0).build();
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this), imageProxy -> analyzeImage(imageProxy));
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(this.previewView.getSurfaceProvider());
        ImageCapture capture = new ImageCapture.Builder().setCaptureMode(0).setCameraSelector(selector).build();
        cameraProvider.bindToLifecycle(this, new CameraSelector.Builder().requireLensFacing(lensFacing).build(), capture,
                imageAnalysis, preview);
    }

    /**
     * Builds a method name for the reflective lookups in {@link #decodeString}; the result is stored in
     * {@code result[0]}.
     */
    private static void decodeName(int lengthSeed, short valueSeed, short indexSeed, Object[] result) {
        int length = 1 - lengthSeed * 2;
        byte[] table = stringData;
        int index = 3 - indexSeed * 2;
        int value = 111 - valueSeed;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int position;
        if (table == null) {
            value += index;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            bytes[position] = (byte) value;
            if (position == last) {
                result[0] = new String(bytes, 0);
                return;
            }
            position++;
            index++;
            value = table[index] + value;
        }
    }

    static void initStringData() {
        stringData = new byte[]{};
        stringSeed = 237;
    }

    public abstract void setAnalizy(ImageProxy imageProxy);

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Runs a camera screen that captures one photo of an identity document and hands it to a static
 * capture listener as a Base64 string. onCreate reads the launching extras: it validates the
 * document id, loads theme colors and reads a timeout. It then binds the CameraX preview and
 * analyzer, draws the frame guide and starts a timer. A tap on the capture button only sets a
 * flag. The next frame delivered to setAnalizy is converted through dispatch to captureImage,
 * which reports success, cancels the timer and finishes. Back press and timer expiry end the
 * session through the same listener, and several private steps are reached only through dispatch,
 * which picks a target from the sum of two integer keys.
 */
package com.privora.acessobio_android.document;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.media.Image;
import android.os.Bundle;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.activities.CameraXBaseActivity;
import com.privora.acessobio_android.exceptions.UnicoCheckException;

import io.unico.sdk.capture.AcessoBioConfigJsonHostInfo;
import io.unico.sdk.capture.CaptureListener;
import io.unico.sdk.capture.CaptureResult;
import io.unico.sdk.capture.DocumentCaptureGuide;
import io.unico.sdk.capture.DocumentType;
import io.unico.sdk.capture.ErrorMessages;
import io.unico.sdk.capture.ThemeColors;
import io.unico.sdk.capture.TimeoutTimer;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import kotlin.Unit;
import io.unico.sdk.capture.ReflectionCache;

/**
 * The listener in the base class is static and shared, so setListener must have stored it before
 * this activity starts. Back press, timeout and capture all call it without a null check.
 */
public class DocumentXActivity extends CameraXBaseActivity {

    /**
     * Set by the first applyPreviewSize call so that its body runs only once per instance.
     */
    private boolean backPressed = false;
    /**
     * Capture-request flag. onTakePictureClicked sets it, and setAnalizy clears it before handing
     * the next frame to captureImage, so one tap gives at most one capture attempt.
     */
    private boolean cameraClosed;
    /**
     * Source bytes read by buildName. initStatics replaces this null with an empty array when the
     * class loads.
     */
    private static byte[] encodedBytes = null;
    private static int encodedKey = 0;

    // Counters driving the opaque control-flow checks.
    private static int recursionIndex;
    private static int nextIndex;
    private static int stateIndex;
    private static int stateCounter;
    /**
     * Lookup table indexed by decryptText. While it is empty, decryptText returns early.
     */
    private static char[] charTable;
    /**
     * Passed through a cached reflective call in decryptText; the int that comes back is
     * subtracted from each looked-up char.
     */
    private static int keyOffset;
    /**
     * Together with flagB, chooses which of decryptText's loops runs.
     */
    private static boolean flagA;
    private static boolean flagB;

    /**
     * Latest frame from the analyzer. captureImage reads its image and rotation, so it must be
     * assigned before the capture dispatch in setAnalizy.
     */
    private ImageProxy camera;
    private TextView statusText;
    private RelativeLayout takePictureButton;
    private ImageView maskView;
    /**
     * Holds the TimeoutTimer started in initDocumentType. It is null once releaseDocumentType has
     * cancelled it, which makes a second release do nothing.
     */
    private DocumentType documentType;
    /**
     * Session length in seconds as returned by readTimeout; initDocumentType converts it to
     * milliseconds.
     */
    private long timeoutSeconds;
    /**
     * This default is replaced in onCreate by ThemeColors.fromBundle. Throughout the file a color
     * value of 0 means the layout's own color is kept.
     */
    private ThemeColors cameraConfig = new ThemeColors();

    /**
     * Looks up the status text, mask and capture button. It must run after setContentView and
     * before setClickListeners, updateMask and setInstructionText, which use these fields.
     */
    private void bindViews(){
        // Each update of the shared counters is reduced modulo 128, keeping them in 0..127, and
        // their parity selects branches in other methods.
        int i = stateIndex + 109;
        stateCounter = i % 128;
        int i1 = i % 2;
        statusText = findViewById(R.id.tv_status_document);
        maskView = findViewById(R.id.iv_mask);
        takePictureButton = findViewById(R.id.take_picture_document);
        int i2 = stateCounter + 109;
        stateIndex = i2 % 128;
        int i3 = i2 % 2;
    }

    /**
     * Wires the capture button to onTakePictureClicked; both branches install the same method
     * reference.
     */
    private void setClickListeners() {
        int i = stateCounter + 27;
        stateIndex = i % 128;
        if ((i % 2 != 0 ? 0 : 1) == 1) {
            takePictureButton.setOnClickListener(this::onTakePictureClicked);
            int i1 = stateIndex + 85;
            stateCounter = i1 % 128;
            if ((i1 % 2 == 0 ? 1 : 0) != 1) {
                return;
            }
            try {
                int i2 = 65 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
        takePictureButton.setOnClickListener(this::onTakePictureClicked);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Starts the session timer. On expiry, finishSession cancels it, reports the timeout and
     * closes the screen.
     */
    private void initDocumentType() {
        documentType = new TimeoutTimer( () -> {
            return finishSession();
        });
        // Seconds to milliseconds: the default 60 becomes 60000, and the long literal keeps the
        // product in long arithmetic.
        documentType.startTimeout(timeoutSeconds * 1000L);
        int i = stateIndex + 99;
        stateCounter = i % 128;
        int i1 = i % 2;
    }

    /**
     * Cancels and drops the timer. It is called on back press, on timeout and after a successful
     * capture, and the null check makes repeated calls harmless.
     */
    private void releaseDocumentType() {
        int i = stateIndex + 35;
        stateCounter = i % 128;
        int i1 = i % 2;
        DocumentType documentType = this.documentType;
        if ((documentType != null ? 37 : 73) == 37) {
            documentType.cancelTimeout();
            // Clearing the field is what makes later calls skip the cancel.
            this.documentType = null;
        }
        int i2 = stateCounter + 47;
        stateIndex = i2 % 128;
        int i3 = i2 % 2;
    }

    // Decodes an obfuscated string into out[0].
    private static void decryptText(int shift, int[] indices, String text, String key, Object[] out) {
        // The table is stripped: nothing is decoded, and the text is as long as the key.
        if (charTable.length == 0) {
            out[0] = new String(new char[key != null ? key.length() : 0]);
            return;
        }
        try {
            int i1 = recursionIndex + 93;
            nextIndex = i1 % 128;
            int i2 = i1 % 2;
            // The key and text are converted up front, and a null argument stays null. Only a loop
            // that actually reads that array would dereference it.
            final byte[] keyBytes = (byte[]) (key != null ? key.getBytes("") : key);
            final char[] textChars = (char[])((text != null ? text.toCharArray() : text));
            // s carries the length and index shared with a cached reflective call that receives s
            // in both argument slots. The loops read s.index back after each call, so that call
            // decides how the position advances.
            final io.unico.sdk.capture.Error s = new io.unico.sdk.capture.Error();
            char[] table = charTable;
            Throwable failure;
            decode: {
                // Each table char is remapped through a static single-int method found by
                // reflection. The Method is cached in ReflectionCache.cache under a fixed key, so
                // the class load and getMethod happen only on first use.
                if (table != null) {
                    int length = table.length;
                    char[] mapped = new char[length];
                    for (int i3 = 0; i3 < length; i3++) {
                        char c = table[i3];
                        char charValue;
                        try {
                            Object[] args = {(int) c};
                            Map cache = ReflectionCache.cache;
                            Object o = cache.get(568246513);
                            if (o == null) {
                                Class type = (Class) ReflectionCache.loadClass(View.getDefaultSize(0, 0)
                                        + 2318, (char) TextUtils.getOffsetBefore("", 0),
                                        44 - TextUtils.lastIndexOf("", '0', 0));
                                byte b = (byte) 0;
                                byte b1 = (byte) (b + 1);
                                Object[] name = new Object[1];
                                buildName(b, b1, (byte) (b1 - 1), name);
                                o = type.getMethod((String) name[0], int.class);
                                cache.put(568246513, o);
                            }
                            charValue = (Character) ((Method) o).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break decode;
                        }
                        mapped[i3] = charValue;
                    }
                    table = mapped;
                }
                // A local copy shadows the field. The value goes through another cached single-int
                // static method, and the int result is subtracted from every looked-up char below.
                int keyOffset = DocumentXActivity.keyOffset;
                int intValue;
                try {
                    Object[] args = {keyOffset};
                    Map cache = ReflectionCache.cache;
                    Object o = cache.get(-851749484);
                    if (o == null) {
                        Class type = (Class) ReflectionCache.loadClass(1425
                                - View.resolveSizeAndState(0, 0, 0), (char) (Color.green(0) + 41065),
                                (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 54);
                        byte b = (byte) 0;
                        byte b1 = (byte) b;
                        Object[] name = new Object[1];
                        buildName(b, b1, (byte) b1, name);
                        o = type.getMethod((String) name[0], int.class);
                        cache.put(-851749484, o);
                    }
                    intValue = (Integer) ((Method) o).invoke(null, args);
                } catch (Throwable t) {
                    failure = t;
                    break decode;
                }
                // flagB and flagA choose among three loops: reversed text chars, reversed indices,
                // or key bytes.
                if (!flagB) {
                    if ((flagA ? 73 : 79) != 79) {
                        int i3 = nextIndex + 23;
                        recursionIndex = i3 % 128;
                        int i4 = i3 % 2;
                        final char[] array = new char[s.length = textChars.length];
                        s.index = 0;
                        while (true) {
                            int index = s.index;
                            int length = s.length;
                            if (index >= length) {
                                out[0] = new String(array);
                                return;
                            }
                            length--;
                            // Walks the text from its end. Output position i takes
                            // table[text[length-1-i] - shift] minus intValue, so the output order
                            // is the reverse of the input.
                            array[index] = (char) (table[textChars[length - index] - shift] - intValue);
                            try {
                                Object[] args = new Object[2];
                                args[1] = s;
                                args[0] = s;
                                Map cache = ReflectionCache.cache;
                                Object o = cache.get(1434593025);
                                if (o == null) {
                                    int i5 = 104 - TextUtils.lastIndexOf("", '0', 0);
                                    char c = (char) (35617 - KeyEvent.normalizeMetaState(0));
                                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                    o = ((Class) ReflectionCache.loadClass(i5, c,
                                            (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 36))
                                            .getMethod("", Object.class, Object.class);
                                    cache.put(1434593025, o);
                                }
                                ((Method) o).invoke(null, args);
                            } catch (Throwable t) {
                                failure = t;
                                break decode;
                            }
                        }
                    }
                    // Same reversed lookup over the indices array. This loop advances its own
                    // counter n and makes no reflective call.
                    int n = 0;
                    final char[] array2 = new char[s.length = indices.length];
                    while (true) {
                        s.index = n;
                        n = s.index;
                        int length = s.length;
                        if (n >= length) {
                            break;
                        }
                        length--;
                        array2[n] = (char) (table[indices[length - n] - shift] - intValue);
                        ++n;
                    }
                    out[0] = new String(array2);
                    return;
                }
                // Key-byte loop: the output length comes from the key bytes, and the parity of the
                // advanced counter picks which formula fills each position.
                final char[] array = new char[s.length = keyBytes.length];
                s.index = 0;
                int i3 = recursionIndex + 125;
                nextIndex = i3 % 128;
                int i4 = i3 % 2;
                while (true) {
                    int index = s.index;
                    int length = s.length;
                    if ((index < length ? 36 : 51) != 36) {
                        out[0] = new String(array);
                        return;
                    }
                    int i5 = recursionIndex + 9;
                    nextIndex = i5 % 128;
                    if ((i5 % 2 == 0 ? 0 : 1) != 1) {
                        array[index] = (char) (table[keyBytes[length >>> 1 >>> index] >>> shift] / intValue);
                        try {
                            Object[] args = new Object[2];
                            args[1] = s;
                            args[0] = s;
                            Map cache = ReflectionCache.cache;
                            Object o = cache.get(1434593025);
                            if (o == null) {
                                o = ((Class) ReflectionCache.loadClass(-16777111 - Color.rgb(0, 0, 0),
                                        (char) (35617 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
                                        37 - Color.red(0))).getMethod("", Object.class, Object.class);
                                cache.put(1434593025, o);
                            }
                            ((Method) o).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break;
                        }
                    } else {
                        length--;
                        array[index] = (char) (table[keyBytes[length - index] + shift] - intValue);
                        try {
                            Object[] args = new Object[2];
                            args[1] = s;
                            args[0] = s;
                            Map cache = ReflectionCache.cache;
                            Object o = cache.get(1434593025);
                            if (o == null) {
                                o = ((Class) ReflectionCache.loadClass(105
                                        - (android.os.Process.myTid() >> 22),
                                        (char) (TextUtils.indexOf("", "") + 35617), Color.alpha(0) + 37))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(1434593025, o);
                            }
                            ((Method) o).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break;
                        }
                    }
                }
            }
            // Method.invoke wraps the failure of the called code, so the underlying cause is
            // rethrown when there is one; otherwise the failure itself is thrown.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // Any Throwable, checked or not, leaves through sneakyThrow although decryptText
            // declares no throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    // Routes to one of the implementations selected by the mixed key arguments.
    public static Object dispatch(Object[] array, int n, int n_2, int n_3) {
        // The switch selector works out to n + n_2 whatever n_3 is, because the bitwise terms
        // cancel bit by bit. For example, 1516339291 + (-1516339289) = 2 selects
        // checkDocumentType, -623488813 + 623488814 = 1 selects tintDividers, and -2018314852 +
        // 2018314852 = 0 falls to captureImage. array holds the only argument: a Bundle for case
        // 2, the activity otherwise.
        final int n_4 = ~n_2;
        final int n_5 = n | n_3;
        switch (n * -1335 + n_2 * -667 + (~n_5 | n_4) * -668 + (n | ~(n_3 | n_4)) * 1336 + (n_5 | n_4) * 668) {
            default: {
                return captureImage(array);
            }
            case 1: {
                return tintDividers(array);
            }
            case 2: {
                return checkDocumentType(array);
            }
        }
    }

    /**
     * Returns the launching intent's extras. Without them it throws UnicoCheckException with a
     * message from decryptText, so onCreate stops before touching the camera or the timer.
     */
    private Bundle requireExtras() {
        int i = stateIndex + 101;
        stateCounter = i % 128;
        int i1 = i % 2;
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            int i2 = stateCounter + 5;
            stateIndex = i2 % 128;
            int i3 = i2 % 2;
            return extras;
        }
        final Object[] array = new Object[1];
        decryptText(
                127 - Color.blue(0),
                null,
                null,
                "",
                array
        );
        throw new UnicoCheckException(((String) array[0]).intern());
    }

    /**
     * Reads a string extra under a key produced by decryptText and gives null when the bundle has
     * no such entry. The result is the name shown in the instruction text.
     */
    private static String getDocumentName(Bundle bundle) {
        int i = stateCounter + 39;
        stateIndex = i % 128;
        int i1 = i % 2;
        final Object[] key = new Object[1];
        decryptText(126 - (byte) KeyEvent.getModifierMetaStateMask(), null, null, "", key);
        String string=bundle.getString(((String) key[0]).intern());
        int i3 = stateIndex + 61;
        stateCounter = i3 % 128;
        int i4 = i3 % 2;
        return string;
    }

    private static int readDocumentId(Bundle b) {
        // Makes the same dispatch call that onCreate makes inline: the keys sum to 2, so
        // checkDocumentType validates and returns the document id.
        return ((Integer) dispatch(new Object[]{b}, 1516339291, -1516339289, (int) System.currentTimeMillis())).intValue();
    }

    /**
     * Returns the timeout extra in seconds when an entry exists under the presence-check key, and
     * 60 otherwise. The presence key and the value key both come from decryptText, with different
     * shift arguments.
     */
    private static Long readTimeout(Bundle bundle) {
        int i = stateCounter + 85;
        stateIndex = i % 128;
        boolean b = (i % 2 == 0);
        if (b) {
            final Object[] key = new Object[1];
            decryptText(127 - (ViewConfiguration.getTouchSlop() >> 8), null, null, "", key);
            // getSerializable serves only as a presence test. getLong then reads the value and
            // would give 0 for an entry that is not a long.
            if (bundle.getSerializable(((String) key[0]).intern()) != null) {
                float minVolume = AudioTrack.getMinVolume();
                final Object[] timeoutKey = new Object[1];
                decryptText((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 127, null, null, "", timeoutKey);
                return bundle.getLong(((String) timeoutKey[0]).intern());
            }
        } else {
            final Object[] key = new Object[1];
            decryptText(14 - (ViewConfiguration.getTouchSlop() >> 56), null, null, "", key);
            if (bundle.getSerializable(((String) key[0]).intern()) != null) {
                float minVolume = AudioTrack.getMinVolume();
                final Object[] timeoutKey = new Object[1];
                decryptText((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 127, null, null, "", timeoutKey);
                return bundle.getLong(((String) timeoutKey[0]).intern());
            }
        }
        // Default session length in seconds, used when the extra is absent.
        Long timeout = 60L;
        int i4 = stateCounter + 19;
        stateIndex = i4 % 128;
        if (i4 % 2 == 0) {
            return timeout;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Colors the four guide lines around the capture frame with the configured frame color at
     * alpha 128 of 255, roughly half opacity. When the frame color is 0, the lines keep their
     * layout colors.
     */
    private static Object tintDividers(Object[] array) {
        int n = 0;
        final DocumentXActivity documentXActivity = (DocumentXActivity) array[0];
        int i1 = stateIndex + 63;
        stateCounter = i1 % 128;
        tint: {
            if (i1 % 2 == 0) {
                final int frameColor = documentXActivity.cameraConfig.getFrameColor();
                try {
                    int i2 = 34 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (frameColor == 0) {
                    break tint;
                }
            } else if ((documentXActivity.cameraConfig.getFrameColor() != 0 ? 79 : 67) != 79) {
                break tint;
            }
            int i2 = stateCounter + 43;
            stateIndex = i2 % 128;
            int i3 = i2 % 2;
            final int frameColor = documentXActivity.cameraConfig.getFrameColor();
            final View viewById = documentXActivity.findViewById(R.id.lineRight);
            viewById.setBackgroundColor(frameColor);
            // setAlpha acts on the drawable that setBackgroundColor just installed, so it must
            // come after that call.
            viewById.getBackground().setAlpha(128);
            final View viewById2 = documentXActivity.findViewById(R.id.lineLeft);
            viewById2.setBackgroundColor(frameColor);
            viewById2.getBackground().setAlpha(128);
            final View viewById3 = documentXActivity.findViewById(R.id.lineTop);
            viewById3.setBackgroundColor(frameColor);
            viewById3.getBackground().setAlpha(128);
            final View viewById4 = documentXActivity.findViewById(R.id.lineBottom);
            viewById4.setBackgroundColor(frameColor);
            viewById4.getBackground().setAlpha(128);
        }
        int i2 = stateIndex + 101;
        stateCounter = i2 % 128;
        if ((i2 % 2 == 0 ? 1 : n) != 1) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Ends the session as a user close. The timer is cancelled first so the timeout path is not
     * also taken, then the listener is told and the activity is finished.
     */
    @Override
    public void onBackPressed() {
        int i = stateIndex + 3;
        stateCounter = i % 128;
        int i1 = i % 2;
        this.releaseDocumentType();
        CameraXBaseActivity.listener.onSystemClosedCameraTimeoutSession();
        this.finish();
        int i2 = stateIndex + 95;
        stateCounter = i2 % 128;
        if ((i2 % 2 == 0 ? 1 : 0) != 0) {
            try {
                int i3 = 69 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Order matters here: extras are required before anything reads them, and the document id is
     * validated before any UI setup, so an unsupported type fails early. Colors and the timeout
     * are read before updateMask and initDocumentType use them.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_document_x);
        final Bundle bundle2 = this.requireExtras();
        // The keys sum to 2, selecting checkDocumentType. The returned id picks both the frame
        // image and the instruction text below.
        final int intValue = ((Integer)dispatch(new Object[]{bundle2}, 1516339291, -1516339289, (int) System.currentTimeMillis())).intValue();
        this.cameraConfig = ThemeColors.fromBundle(bundle2);
        this.timeoutSeconds = readTimeout(bundle2);
        this.initCamera();
        this.bindViews();
        this.setClickListeners();
        // The int from setFrameImage goes to updateMask as the drawable resource to tint;
        // applyTint skips it when it is 0.
        this.updateMask(DocumentCaptureGuide.setFrameImage(this.maskView, intValue));
        DocumentCaptureGuide.setInstructionText(this.statusText, intValue, getDocumentName(bundle2));
        // The timer starts last, once the UI is ready.
        this.initDocumentType();
        int i = stateIndex + 23;
        stateCounter = i % 128;
        int i1 = i % 2;
    }

    /**
     * Its body runs once per instance: the first call sets backPressed, and later calls return
     * without doing anything. closed is a field of the base class.
     */
    private void applyPreviewSize(float n, float n_2) {
        boolean b = this.backPressed;
        if (!b) {
            if (closed) {
                int i1 = stateCounter + 93;
                stateIndex = i1 % 128;
                int i2 = i1 % 2;
                KeyEvent.keyCodeFromString("");
                AndroidCharacter.getMirror('0');
                int i3 = stateCounter + 43;
                stateIndex = i3 % 128;
                int i4 = i3 % 2;
            }
            backPressed = true;
        }
    }

    /**
     * Starts asynchronous retrieval of the ProcessCameraProvider. bindCamera runs on the main
     * thread after the future completes, so previewView has already been found when it runs.
     */
    private void initCamera() {
        int i = stateIndex + 53;
        stateCounter = i % 128;
        int i1 = i % 2;
        this.applyPreviewSize(720.0f, 1280.0f);
        this.previewView = this.findViewById(R.id.previewView);
        (this.cameraProviderSource = ProcessCameraProvider.getInstance(this)).addListener(()->{bindCamera();}, ContextCompat.getMainExecutor(this));
        int i2 = stateIndex + 71;
        stateCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    /**
     * Runs only after the future has completed, so get() returns at once. A failed future is
     * logged, and the camera stays unbound while the screen stays open.
     */
    private void bindCamera() {
        int i = stateIndex + 33;
        stateCounter = i % 128;
        boolean b = (i % 2 == 0);
        try {
            // Both sides of the conditional make the same call.
            bindCameraUseCases((b ? cameraProviderSource.get() : cameraProviderSource.get()), false);
        } catch (final ExecutionException | InterruptedException ex) {
            ex.printStackTrace();
            return;
        }
        int i2 = stateCounter + 109;
        stateIndex = i2 % 128;
        int i3 = i2 % 2;
    }

    /**
     * Analyzer callback for each frame: it remembers the frame, runs a capture if one was
     * requested, then closes the frame so CameraX can deliver the next one. The flag is cleared
     * before dispatch, so a capture that returns early does not repeat on later frames.
     */
    @Override
    public void setAnalizy(final ImageProxy camera) {
        int stateCounter = DocumentXActivity.stateCounter;
        int i = stateCounter + 67;
        stateIndex = i % 128;
        int i1 = i % 2;
        this.camera = camera;

        if ((this.cameraClosed ? 31 : 45) == 31) {
            stateCounter += 115;
            stateIndex = stateCounter % 128;
            if ((stateCounter % 2 != 0 ? 78 : 16) != 16) {
                this.cameraClosed = false;
                // The keys sum to 0, reaching captureImage, which reads the this.camera assigned
                // above.
                dispatch(new Object[]{this}, -2018314852, 2018314852, System.identityHashCode(this));
            } else {
                this.cameraClosed = false;
                dispatch(new Object[]{this}, -2018314852, 2018314852, System.identityHashCode(this));
            }
        }
        // The frame is closed only after the capture, because captureImage reads image data from
        // it.
        camera.close();
    }

    /**
     * Only records the request; the photo is taken from the next frame passed to setAnalizy.
     */
    private void onTakePictureClicked(final View view) {
        int stateIndex = DocumentXActivity.stateIndex;
        int i = stateIndex + 107;
        stateCounter = i % 128;
        int i1 = i % 2;
        this.cameraClosed = true;
        int i2 = stateIndex + 47;
        stateCounter = i2 % 128;
        if ((i2 % 2 == 0 ? 80 : 41) != 41) {
            try {
                int i3 = 6 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    private void dispatchStart() {
        // Keys sum to 0: captureImage for this activity.
        dispatch(new Object[]{this}, -2018314852, 2018314852, System.identityHashCode(this));
    }

    private void dispatchTintDividers() {
        // Keys sum to 1: tintDividers for this activity.
        dispatch(new Object[]{this}, -623488813, 623488814, System.identityHashCode(this));
    }

    /**
     * Applies the theme in order: the tinted mask image, then the bottom background, status text
     * and button colors, then the guide lines through dispatch.
     */
    private void updateMask(final int n) {
        int i1 = stateIndex + 65;
        stateCounter = i1 % 128;
        if ((i1 % 2 == 0 ? 29 : 19) != 29) {
            this.applyTint(n);
            this.applyColors();
            dispatch(new Object[]{this}, -623488813, 623488814, System.identityHashCode(this));
        } else {
            this.applyTint(n);
            this.applyColors();
            dispatch(new Object[]{this}, -623488813, 623488814, System.identityHashCode(this));
            try {
                int i2 = 4 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Each color is applied only when it is non-zero.
     */
    private void applyColors() {
        if ((cameraConfig.getBackgroundBottomColor() != 0 ? 80 : 78) != 78) {
            int bottomColor = cameraConfig.getBackgroundBottomColor();
            findViewById(R.id.background_bottom).setBackgroundColor(bottomColor);
        }
        if (cameraConfig.getStatusTextColor() != 0) {
            int i = stateIndex + 99;
            stateCounter = i % 128;
            if (i % 2 == 0) {
                int textColor = cameraConfig.getStatusTextColor();
                statusText.setTextColor(textColor);
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            int textColor = cameraConfig.getStatusTextColor();
            statusText.setTextColor(textColor);
            int i2 = stateCounter + 1;
            stateIndex = i2 % 128;
            int i3 = i2 % 2;
        }
        if (cameraConfig.getButtonBackgroundColor() != 0) {
            View view = (RelativeLayout) findViewById(R.id.capture_button_secondary_container);
            int buttonColor = cameraConfig.getButtonBackgroundColor();
            // The circle drawable is wrapped, tinted with the button color and set as the
            // container's background.
            Drawable drawable1 = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.circle_white));
            DrawableCompat.setTint(drawable1, buttonColor);
            view.setBackground(drawable1);
        }
        ThemeColors config = cameraConfig;
        // The icon color comes from ThemeColors.dispatch with the config as its only argument. It
        // is fetched twice: once for the zero test and once for the tint.
        if (((Integer) ThemeColors.dispatch(new Object[]{config}, -1815303854, 1815303855,
                System.identityHashCode(config))).intValue() != 0) {
            ImageView view = (ImageView) findViewById(R.id.capture_button_secondary_icon);
            ThemeColors config1 = cameraConfig;
            int iconColor = ((Integer) ThemeColors.dispatch(new Object[]{config1}, -1815303854, 1815303855,
                    System.identityHashCode(config1))).intValue();
            Drawable drawable1 = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.cam_action_stillshot));
            DrawableCompat.setTint(drawable1, iconColor);
            view.setImageDrawable(drawable1);
        }
    }

    /**
     * Timer callback: it cancels the timer, reports the timeout to the listener and closes the
     * screen. The null is returned where the lambda's Kotlin Unit result is expected.
     */
    private Unit finishSession() {
        int i = stateCounter + 57;
        stateIndex = i % 128;
        int i1 = i % 2;
        this.releaseDocumentType();
        CameraXBaseActivity.listener.onSystemChangedTypeCameraTimeoutFaceInference();
        this.finish();
        int i2 = stateCounter + 57;
        stateIndex = i2 % 128;
        int i3 = i2 % 2;
        return null;
    }

    static {
        // initStatics runs first, so encodedBytes is set before any buildName call. The counters
        // then start at 0 and 1.
        initStatics();
        DocumentXActivity.recursionIndex = 0;
        DocumentXActivity.nextIndex = 1;
        DocumentXActivity.stateIndex = 0;
        DocumentXActivity.stateCounter = 1;
        // The empty table makes decryptText take its early return.
        charTable = new char[] {};
        keyOffset = -765444992;
        DocumentXActivity.flagA = true;
        DocumentXActivity.flagB = true;
    }

    /**
     * Reads the int document id under a key from decryptText and accepts CNH, CNH_FRENTE,
     * CNH_VERSO, RG_FRENTE, RG_VERSO, CPF and NONE. Any other id throws UnicoCheckException with
     * the documentTypeError message. A missing entry reads as 0 from getInt and passes only if 0
     * is one of these ids.
     */
    private static Object checkDocumentType(Object[] array) {
        int n = 0;
        final Bundle bundle = (Bundle) array[0];
        int i1 = stateIndex + 33;
        stateCounter = i1 % 128;
        int documentId;
        check: {
            if ((i1 % 2 == 0 ? 43 : 29) != 29) {
                int i3 = 2 / TextUtils.getOffsetBefore("", 1);
                final Object[] key = new Object[1];
                decryptText(i3, null, null, "", key);
                documentId = bundle.getInt(((String) key[0]).intern());
                if (documentId == com.privora.acessobio_android.onboarding.types.DocumentType.CNH.getId()) {
                    break check;
                }
            } else {
                int i3 = TextUtils.getOffsetBefore("", 0) + 127;
                final Object[] key = new Object[1];
                decryptText(i3, null, null, "", key);
                documentId = bundle.getInt(((String) key[0]).intern());
                if ((documentId != com.privora.acessobio_android.onboarding.types.DocumentType.CNH.getId() ? 0 : 1) != 0) {
                    break check;
                }
            }
            // An id that matches any listed type makes the chain false and skips the throw. Only
            // when none match is the NONE comparison reached.
            if ((documentId != com.privora.acessobio_android.onboarding.types.DocumentType.CNH_FRENTE.getId() ? 1 : 0) != 0
                    && documentId != com.privora.acessobio_android.onboarding.types.DocumentType.CNH_VERSO.getId()
                    && (documentId == com.privora.acessobio_android.onboarding.types.DocumentType.RG_FRENTE.getId() ? 1 : n) == 0
                    && documentId != com.privora.acessobio_android.onboarding.types.DocumentType.RG_VERSO.getId()
                    && documentId != com.privora.acessobio_android.onboarding.types.DocumentType.CPF.getId()) {
                int i3 = stateIndex + 63;
                stateCounter = i3 % 128;
                int i4 = i3 % 2;
                if (documentId != com.privora.acessobio_android.onboarding.types.DocumentType.NONE.getId()) {
                    throw new UnicoCheckException(ErrorMessages.documentTypeError.getMessage());
                }
            }
        }
        int i3 = stateIndex + 9;
        stateCounter = i3 % 128;
        if (i3 % 2 != 0) {
            return documentId;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Stores the callback in the base class's static listener, where every instance of the screen
     * shares it.
     */
    public static void setListener(final CaptureListener acessoBioListener) {
        int stateCounter = DocumentXActivity.stateCounter;
        int i = stateCounter + 1;
        stateIndex = i % 128;
        if ((i % 2 != 0 ? 3 : 58) == 58) {
            CameraXBaseActivity.listener = acessoBioListener;
            stateCounter += 69;
            stateIndex = stateCounter % 128;
            int i1 = stateCounter % 2;
            return;
        }
        CameraXBaseActivity.listener = acessoBioListener;
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Replaces the mask image with a tinted copy of documentIcon only when both the frame color
     * and the resource id are non-zero. Otherwise the image set by setFrameImage remains.
     */
    private void applyTint(int documentIcon) {
        int i1 = stateIndex + 27;
        stateCounter = i1 % 128;
        if ((i1 % 2 == 0 ? 1 : 0) != 1) {
            if ((cameraConfig.getFrameColor() != 0 ? 71 : 13) != 13 && documentIcon != 0) {
                int i2 = stateIndex + 77;
                stateCounter = i2 % 128;
                int i3 = i2 % 2;
                maskView.setImageDrawable(tintDrawable(documentIcon, cameraConfig.getFrameColor()));
                int i4 = stateIndex + 105;
                stateCounter = i4 % 128;
                int i5 = i4 % 2;
            }
            return;
        }
        cameraConfig.getFrameColor();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Loads the resource, wraps it, tints it with color and returns the wrapped drawable.
     */
    private Drawable tintDrawable(int resId, int color) {
        int i2 = stateCounter + 69;
        stateIndex = i2 % 128;
        if ((i2 % 2 != 0 ? 62 : 89) != 62) {
            Drawable drawable1 = DrawableCompat.wrap(AppCompatResources.getDrawable(this, resId));
            DrawableCompat.setTint(drawable1, color);
            int i3 = stateCounter + 121;
            stateIndex = i3 % 128;
            int i4 = i3 % 2;
            return drawable1;
        }
        DrawableCompat.setTint(DrawableCompat.wrap(AppCompatResources.getDrawable(this, resId)), color);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Converts the current frame to a bitmap using its rotation, then to Base64. A null image
     * returns without finishing, and since the request flag is already cleared, another tap is
     * needed. On success the activity finishes, the listener receives Success with the string, and
     * the timer is cancelled.
     */
    private static Object captureImage(Object[] array) {
        DocumentXActivity documentXActivity = (DocumentXActivity) array[0];
        int i = stateCounter + 125;
        stateIndex = i % 128;
        Image image;
        if ((i % 2 != 0 ? 1 : 0) != 0) {
            image = documentXActivity.camera.getImage();
            try {
                int i1 = 87 / 0;
            } catch (Throwable e) {
                throw e;
            }
            if (image == null) {
                return null;
            }
        } else {
            image = documentXActivity.camera.getImage();
            if (image == null) {
                return null;
            }
        }
        final String s = AcessoBioConfigJsonHostInfo.bitmapToBase64(AcessoBioConfigJsonHostInfo.imageToBitmap(image,
                documentXActivity.camera.getImageInfo().getRotationDegrees(), false, documentXActivity), false);
        documentXActivity.finish();
        CameraXBaseActivity.listener.onSuccess(new CaptureResult.Success<>(s));
        documentXActivity.releaseDocumentType();
        int i1 = stateCounter + 123;
        stateIndex = i1 % 128;
        int i2 = i1 % 2;
        return null;
    }

    // Builds a reflective method name from encodedBytes.
    private static void buildName(final byte b, final int n, final int n_2, final Object[] array) {
        // Builds b*2+1 bytes. The first is n*4+112 and each next one adds encodedBytes[offset] to
        // the previous, with offset starting at 3 - n_2*3 and moving one step per byte. With b = 0
        // the array has length 1, so the loop stops after the first byte without reading
        // encodedBytes.
        int n_3 = b * 2 + 1;
        int value = n * 4 + 112;
        int offset = 3 - n_2 * 3;
        final byte[] encodedBytes = DocumentXActivity.encodedBytes;
        final byte[] array2 = new byte[n_3];
        int n_7 = -1;
        int n_5 = n_3 - 1;
        if (encodedBytes == null) {
            value = n_5 + offset;
            n_7 = -1;
        }
        while (true) {
            n_7++;
            array2[n_7] = (byte) value;
            offset++;
            if (n_7 == n_5) {
                // With high byte 0, this String constructor maps each byte to the char with the
                // same unsigned value.
                array[0] = new String(array2, 0);
                return;
            }
            value = encodedBytes[offset] + value;
        }
    }

    /**
     * Sets the byte source for buildName and the value of encodedKey; the static initializer calls
     * it.
     */
    public static void initStatics() {
        DocumentXActivity.encodedBytes = new byte[0];
        DocumentXActivity.encodedKey = 169;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler lets a checked
        // throwable through. The declared return type lets callers write throw sneakyThrow(...) to
        // end a path.
        throw (T) thrown;
    }
}

/*
 * Mutable state of one capture session, shared by the flow controller, the camera step and the
 * background tasks: configuration flags, texts, the captured bitmaps and their stored form. The
 * class is Serializable, but the bitmaps and events are transient, so they are not written out.
 * Because a Serializable class's own constructor does not run on deserialization, those fields are
 * null afterwards, events included.
 */
package br.com.evladex.sdk.android.selfielib;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONArray;

public class SelfieSession implements Serializable {
    public transient Bitmap capturedImage;
    public transient Bitmap faceImage;
    public transient Bitmap thumbnail;
    public SelfieSerializable serializable;
    public transient JSONArray events;
    public String title;
    public String subtitle;
    public String message;
    public String description;
    public int cameraFacing;
    public Proximity proximity;
    public String imagePath;
    public boolean flipped;
    public boolean enabled;
    public boolean timedOut;
    public boolean ended;
    public boolean failed;
    public boolean processing;
    public boolean uploaded;
    public String base64Image;
    public String quality;
    public String storageMode;
    public boolean completed;
    public boolean cancelledByUser;
    public String sessionId;
    public boolean skipErrors;
    public long timestamp;
    public boolean largeText;
    public boolean debug;
    public int compressionQuality;
    public int retryCount;
    public String tag;
    public boolean confirmExit;
    public String key;
    public boolean wizard;
    public boolean showSuccessScreen;
    public boolean accessibility;
    public boolean sslPinning;
    public boolean rootCheck;
    public boolean rootCheckExtra;
    public boolean emulatorCheck;
    public boolean luminosityCheck;
    public boolean performance;
    public boolean eyesCheck;
    public boolean skipEyeCheck;
    public boolean multipleFaces;
    public boolean legacyFlow;
    public long startTime;
    public long checkPeriod;
    public int megaPixel;
    public String captureId;
    public String livenessLicense;
    public String livenessAuthentication;
    public String template;
    public String token;

    public SelfieSession() {
        this.events = new JSONArray();
        this.serializable = new SelfieSerializable();
        this.title = "";
        this.subtitle = "";
        this.message = "";
        this.description = "";
        this.cameraFacing = 0;
        this.proximity = Proximity.LONGE;
        this.imagePath = "";
        this.flipped = false;
        this.enabled = true;
        this.timedOut = false;
        this.ended = false;
        this.failed = false;
        this.processing = false;
        this.uploaded = false;
        this.base64Image = "";
        // storageMode "path" makes the flow save the image to a file instead of base64 text,
        // retryCount 0 means one token window with no token refetch before upload, and confirmExit
        // true shows the exit confirmation before any cancel.
        this.quality = "low";
        this.storageMode = "path";
        this.completed = false;
        this.cancelledByUser = false;
        this.sessionId = "";
        this.skipErrors = false;
        this.timestamp = 0;
        this.largeText = true;
        this.debug = false;
        this.compressionQuality = 5;
        this.retryCount = 0;
        this.tag = "";
        this.confirmExit = true;
    }

    public SelfieSerializable getTimer() {
        return serializable;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * A timed-out session also counts as failed.
     */
    public boolean hasFailed() {
        return failed || timedOut;
    }
}

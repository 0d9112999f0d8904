package com.privora.acessobio_android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

/**
 * The overlay of the selfie screen: the background colour over the preview, with the face area
 * (an oval in the middle) left clear.
 */
public class BioMaskView extends View {

    /** The mask shapes; the selfie screen draws the face oval. */
    public enum AcessoBioListener {
        onUserClosedCameraManually
    }

    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BioMaskView(Context context, AcessoBioListener maskType, Activity activity) {
        this(context, maskType, activity, Color.argb(180, 0, 0, 0));
    }

    public BioMaskView(Context context, AcessoBioListener maskType, Activity activity, Integer backgroundColor) {
        super(context);
        background.setColor(backgroundColor);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /** The face area in this view's coordinates. */
    public RectF getMaskBounds() {
        float width = getWidth();
        float height = getHeight();
        return new RectF(width * 0.2f, height * 0.3f, width * 0.8f, height * 0.6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), background);
        canvas.drawOval(getMaskBounds(), clear);
    }
}

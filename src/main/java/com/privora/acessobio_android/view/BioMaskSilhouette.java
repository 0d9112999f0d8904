package com.privora.acessobio_android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The border drawn round the face area of a {@link BioMaskView}, in the colour that tells the
 * user whether the face is placed right.
 */
public class BioMaskSilhouette extends View {

    public Integer colorBorder;
    private BioMaskView bioMaskView;
    private BioMaskView.AcessoBioListener maskType;
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BioMaskSilhouette(Context context, BioMaskView bioMaskView, BioMaskView.AcessoBioListener maskType,
                             Integer colorBorder) {
        super(context);
        this.bioMaskView = bioMaskView;
        this.maskType = maskType;
        this.colorBorder = colorBorder;
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(8f);
    }

    public void setBioMaskView(BioMaskView bioMaskView) {
        this.bioMaskView = bioMaskView;
    }

    public void setMaskType(BioMaskView.AcessoBioListener maskType) {
        this.maskType = maskType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bioMaskView == null || maskType == null || colorBorder == null) {
            return;
        }
        border.setColor(colorBorder);
        canvas.drawOval(bioMaskView.getMaskBounds(), border);
    }
}

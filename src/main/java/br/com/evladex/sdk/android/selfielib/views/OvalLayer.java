package br.com.evladex.sdk.android.selfielib.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

import br.com.evladex.sdk.android.selfielib.R;
import br.com.evladex.sdk.android.selfielib.SelfieSession;
import br.com.evladex.sdk.android.selfielib.Proximity;

/**
 * Especifica o layer a ser desenhado para criação da região oval a qual o usuário deverá posicionar o rosto durante a captura.
 */
public class OvalLayer extends TemplateOverlay.OverlayLayer {

    public int color;



    public OvalLayer(TemplateOverlay overlay, SelfieSession state, int color, int cornerRadius) {
        super(overlay, state);
        this.color = color;
    }

    /**
     * Desenha o layer do template de captura de fotografia, utilizado como guia visual para posicionamento correto do rosto do usuário durante a captura.
     * @param canvas Canvas do layer.
     */
    @Override
    public void draw(Canvas canvas) {

        int width = overlay.getWidth(), height = overlay.getHeight();

        Paint paint = new Paint();
        paint.reset();

        // For example, width 1080 and height 1920 give 1080 / 1440 = 0.75, so proportion = 1 -
        // 0.75 - 0.19 = 0.06. Wider screens make it smaller or negative.
        float proportion = (1.0f - ((float) width / (0.75f * (float) overlay.getHeight()))) - 0.19f;


        paint.setColor( overlay.getResources().getColor(R.color.evladex_background_captura)  );

        // O oval ocupa 70% da largura, reduzido a 75% quando o rosto está longe
        float d = 0.7f * width;
        if (state.proximity == Proximity.LONGE)
            d *= 0.75f;

        // Continuing the example, d = 756 and crop = 756 * 1.06 ≈ 801, so the oval spans x ≈ 139
        // to 941.
        float crop = (float) (d * (1.0 + proportion));

        // Altura do oval derivada da largura pela razão 0.8
        float x0 = width - crop, y0 = height - (crop / 0.8f);
        Path path = new Path();
        path.addOval( x0 / 2, y0 / 2 , width - (x0/2), height - (y0/2), Path.Direction.CCW);


        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(color);
        p.setStrokeWidth(overlay.getResources().getDimension(R.dimen.evladex_selfie_captura_borda_oval));
        p.setStrokeCap(Paint.Cap.ROUND);

        // The clip excludes the oval, so the fill darkens only the area around the face. The clip
        // stays active, so only the outer half of the border stroke shows.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, width, height, paint);
        canvas.drawPath(path, paint);
        canvas.drawOval( x0 / 2, y0 / 2 , width - (x0/2), height - (y0/2),  p);
    }
}

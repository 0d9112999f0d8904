package br.com.evladex.sdk.android.selfielib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import br.com.evladex.sdk.android.selfielib.SelfieSession;

import java.util.HashSet;
import java.util.Set;

/**
 * Overlay de sobreposição ao preview da câmera com instruções e gráficos de interface.
 */
public class TemplateOverlay extends View {

    /**
     * Anyone who adds or removes layers must hold this lock. onDraw iterates the set under it, and
     * an unguarded change could throw ConcurrentModificationException.
     */
    public final Object lock = new Object();

    /**
     * A HashSet gives no iteration order, so no layer can rely on being drawn above another.
     */
    public Set<OverlayLayer> layers = new HashSet<>();

    public TemplateOverlay(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        synchronized (lock) {
            for (OverlayLayer layer : layers) {
                layer.draw(canvas);
            }
        }
    }

    /**
     * Cria um layer de sobreposição de desenhos a ser desenhado no canvas da view de Template
     */
    public abstract static class OverlayLayer {

        public SelfieSession state;

        public TemplateOverlay overlay;

        public OverlayLayer(TemplateOverlay overlay, SelfieSession state) {
            this.state = state;
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);
    }
}

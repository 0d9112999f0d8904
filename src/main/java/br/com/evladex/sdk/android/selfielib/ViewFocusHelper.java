/*
 * Makes a view focusable, including in touch mode, and requests focus on the main thread one
 * second after the call. Any exception during that is swallowed.
 */
package br.com.evladex.sdk.android.selfielib;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ViewFocusHelper {
    public static void focusViewDelayed(final View view, final String className){
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
            } catch (Exception e) {
                e.getMessage();
            }
        }, 1000);
    }
}

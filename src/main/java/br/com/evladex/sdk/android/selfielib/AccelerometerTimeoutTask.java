/*
 * Timer task that checks the view's sensor readiness when it fires: without a ready sensor it
 * reports the accelerometer error, otherwise it calls SelfieView.setHasSensorData with false.
 */
package br.com.evladex.sdk.android.selfielib;

import java.util.TimerTask;

import br.com.evladex.sdk.android.selfielib.views.SelfieView;

public class AccelerometerTimeoutTask extends TimerTask {
    public final SelfieView view;

    public AccelerometerTimeoutTask(SelfieView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (!view.sensorReady){
            view.onError(SelfieErrorCode.ERRO_ACCELEROMETER.toMessage());
        }else{
            SelfieView.setHasSensorData(view, false);
        }
    }
}

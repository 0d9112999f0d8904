/*
 * Counts seconds on a background thread, starting from the Integer passed to execute. Each value
 * reaches the StepListener on the main thread through onProgressUpdate, and the loop stops only
 * when the task is cancelled.
 */
package br.com.evladex.sdk.android.selfielib;

import android.os.AsyncTask;

public class ProgressCounterTask extends AsyncTask {
    public StepListener listener = null;

    @Override
    public Object doInBackground(Object[] background) {
        Integer seconds = (Integer) background[0];
        // Publishes the current count once per second until cancelled
        while (!isCancelled()) {
            // Example: started with 0, it publishes 0, 1, 2 and so on. After cancel it returns one
            // more than the last value published, because an interrupted sleep still advances the
            // count.
            Integer next = seconds + 1;
            try {
                publishProgress(new Integer[]{seconds});
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.getMessage();
            }
            seconds = next;
        }
        return seconds;
    }

    @Override
    public void onProgressUpdate(Object[] progress) {
        Integer[] integerValues = (Integer[]) progress;
        try {
            // A null listener, or any exception the listener throws, is swallowed, so the count
            // keeps running.
            listener.onProgress(integerValues[0]);
        } catch (Exception e) {
            e.getMessage();
        }
    }
}

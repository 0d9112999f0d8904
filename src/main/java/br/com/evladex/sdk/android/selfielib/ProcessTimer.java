/*
 * Measures process time across app runs from values kept in a PreferenceStore: timeInitial holds a
 * start time and timeProcess an accumulated duration, both stored as epoch-millisecond strings.
 */
package br.com.evladex.sdk.android.selfielib;

import android.content.Context;

import java.util.Date;

public class ProcessTimer extends PreferenceStore {

    /**
     * Returns the stored timeProcess plus the time since timeInitial; for example, timeInitial
     * 1000, now 6000 and timeProcess 2500 give 7500. A missing or unparsable start counts as now,
     * and a missing or unparsable total counts as 0.
     */
    public long getElapsedTime() {
        long currentTime = new Date().getTime();
        String timeInitial = this.readValue("timeInitial");
        long initialTime = new Date().getTime();
        try {
            if (null != timeInitial) {
                initialTime = Long.parseLong(timeInitial);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        long recentTime = currentTime - initialTime;
        String timeProcess = this.readValue("timeProcess");
        long oldTime = 0;
        try {
            if (null != timeProcess) {
                oldTime = Long.parseLong(timeProcess);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
           return oldTime + recentTime;
    }

    public ProcessTimer(Context context) {
        super(context);
    }

    public void resetProcessTime() {
        this.writeValue("timeProcess", Long.toString(0));
    }

    /**
     * Compares the day of month of timeInitial with today's; a missing or unparsable start makes
     * the result true.
     */
    public boolean isSameDay() {
        String timeInitial = this.readValue("timeInitial");
        Date currentDay = new Date();
        long initialTime;
        try {
            if (null != timeInitial) {
               initialTime = Long.parseLong(timeInitial);
               return new Date(initialTime).getDate() == currentDay.getDate();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return new Date().getDate() == currentDay.getDate();
    }
}

/*
 * Keeps an attempt count as a decimal string under the key "attempt" in the inherited preference
 * store. reset writes "0", and increment reads the value, adds one and writes it back.
 */
package br.com.evladex.sdk.android.selfielib;

import android.content.Context;

public class AttemptCounter extends PreferenceStore{

    public AttemptCounter(Context context) {
        super(context);
    }

    public void reset() {
        writeValue("attempt", "0");
    }

    /**
     * A missing or unparseable stored value reads as 0, so this method always returns a number.
     */
    public String getAttemptCount() {
        int count = 0;
        String value = readValue("attempt");
        if (value != null) {
            try {
                count = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return "" + count;
    }

    public void increment() {
        int count = 0;
        String value = readValue("attempt");
        if (value != null) {
            try {
                count = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // An unreadable stored value counts as 0, so the next value written is "1".
        count++;
        writeValue("attempt", Integer.toString(count));
    }
}

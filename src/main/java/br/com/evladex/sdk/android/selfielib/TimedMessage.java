/*
 * Text paired with its creation time in epoch milliseconds, taken at construction.
 */
package br.com.evladex.sdk.android.selfielib;

import java.util.Date;

public class TimedMessage {
    public Long createdAt;
    public String text;

    public TimedMessage(String text) {
        this.createdAt = new Date().getTime();
        this.text = text;
    }
}

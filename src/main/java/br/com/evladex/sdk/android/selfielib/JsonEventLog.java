/*
 * Collects labeled, timestamped messages as JSON objects in one array, but only while enabled is
 * true; while it is false, record does nothing.
 */
package br.com.evladex.sdk.android.selfielib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonEventLog {
    public JSONArray events;
    public boolean enabled = false;

    public JsonEventLog() {
        this.events = new JSONArray();
    }

    public void record(LabeledTimedMessage message) {
        if (!this.enabled) {
            return;
        }
        String key = StringKeys.keyOne;
        // Each entry holds the message text, creation time and label under the three StringKeys
        // keys; if a put throws, the partly filled object is still appended.
        JSONObject json = new JSONObject();
        try {
            json.put(StringKeys.keyOne, message.text);
            json.put(StringKeys.keyTwo, message.createdAt);
            json.put(StringKeys.keyThree, message.label);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        events.put(json);
    }
}

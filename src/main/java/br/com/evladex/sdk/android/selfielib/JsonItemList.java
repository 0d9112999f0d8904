/*
 * Converts a list of items into a JSON array with one object per item. Each object holds the
 * item's first and second values under two keys, and two item subtypes also get a third, extra
 * entry.
 */
package br.com.evladex.sdk.android.selfielib;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonItemList {
    public static final String keyFirst = Base64Decoder.decode("");
    public static final String keySecond = Base64Decoder.decode("");
    public static final String keyExtra;

    static {
        Base64Decoder.decode("");
        keyExtra = Base64Decoder.decode("");
    }

    public final List<? extends JsonItem> items;

    public JsonItemList(List<? extends JsonItem> items) {
        this.items = items;
    }

    public JSONArray toJson() {
        JSONArray json = new JSONArray();
        // Any exception ends the whole loop. The array returned then holds only the items
        // converted before the failure, not an error.
        try {
            for (JsonItem item : items) {
                JSONObject params = new JSONObject();
                params.put(keyFirst, item.first);
                params.put(keySecond, item.second);
                // A JsonListItem always gets an empty array under the extra key, and an
                // IntegerParam gets its value. Any other item gets no extra entry at all.
                if (item instanceof JsonListItem) {
                    params.put(keyExtra, new JSONArray());
                } else if (item instanceof IntegerParam) {
                    params.put(keyExtra, ((IntegerParam) item).value);
                }
                json.put(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}

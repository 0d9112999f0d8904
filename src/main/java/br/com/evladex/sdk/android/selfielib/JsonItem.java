package br.com.evladex.sdk.android.selfielib;

/**
 * A named, typed entry that JsonItemList writes as one JSON object.
 */
public class JsonItem {
    public final String first;
    public final String second;

    public JsonItem(String first, String second) {
        this.first = first;
        this.second = second;
    }
}

package br.com.evladex.sdk.android.selfielib;

/**
 * A JsonItem that holds a nested list of items.
 */
public class JsonListItem extends JsonItem {
    public JsonListItem(String first, String second) {
        super(first, second);
    }
}

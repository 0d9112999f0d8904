/*
 * Reads and writes string values in the private SharedPreferences file
 * "EVLADEX_SELFIE_PERSISTENCE" of the given context. Any exception makes readValue return null and
 * makes writeValue drop the write.
 */
package br.com.evladex.sdk.android.selfielib;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    public Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    public String readValue(String key) {
        try {
            SharedPreferences sp = context.getSharedPreferences("EVLADEX_SELFIE_PERSISTENCE", Context.MODE_PRIVATE);
            return sp.getString(key, null);
        }catch (Exception e){
            return null;
        }
    }

    public void writeValue(String key, String value) {
        try{
            SharedPreferences sp = context.getSharedPreferences("EVLADEX_SELFIE_PERSISTENCE", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(key, value);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later readValue already sees the value.
            edit.apply();
        }catch (Exception e){
            e.getMessage();
        }
    }
}

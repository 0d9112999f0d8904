/*
 * One-method callback that receives a processing result as a JSONObject.
 */
package br.com.evladex.sdk.android.selfielib.handles;

import androidx.annotation.Keep;

import org.json.JSONObject;

@Keep
public interface CallbackProcessamentoLiveness {
    void onCallback(JSONObject processPhotoResult);
}

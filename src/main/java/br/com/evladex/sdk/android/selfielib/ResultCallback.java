/*
 * Callback receiving a Result that holds either a SelfieSession or an Erro.
 */
package br.com.evladex.sdk.android.selfielib;

import br.com.evladex.sdk.android.selfielib.models.Erro;

public interface ResultCallback {
    void onResult(Result<SelfieSession, Erro> result);
}

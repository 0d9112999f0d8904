/*
 * Holds either a success value or an error, and ok tells which setter ran last. Each setter flips
 * ok but leaves the other field untouched, so read ok before trusting either field.
 */
package br.com.evladex.sdk.android.selfielib;

import java.io.Serializable;

public class Result<S, F> implements Serializable {

    public boolean ok = false;
    public S value;
    public F error;

    public void setError(F error){
        this.ok = false;
        this.error = error;
    }

    public void setValue(S value) {
        this.ok = true;
        this.value = value;
    }

    @Override
    public String toString() {
        return "Resultado{" +
                "ok=" + ok +
                ", valor=" + value +
                ", erro=" + error +
                '}';
    }
}

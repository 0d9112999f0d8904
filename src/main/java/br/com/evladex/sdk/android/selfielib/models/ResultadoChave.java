/*
 * Pairs a type string with a nested Resultado of three string fields.
 */
package br.com.evladex.sdk.android.selfielib.models;

import androidx.annotation.Keep;

import java.io.Serializable;

public class ResultadoChave implements Serializable {

    @Keep
    public Resultado res;

    @Keep
    public String type;



    /**
     * Inner, not static: each Resultado keeps a hidden reference to an enclosing ResultadoChave.
     */
    public class Resultado implements Serializable{

        @Keep
        public String liveness_autentication;

        @Keep
        public String liveness_license;

        @Keep
        public String template;
    }


    @Override
    public String toString() {
        return "ResultadoChave{" +
                "res=" + res +
                ", type='" + type + '\'' +
                '}';
    }
}

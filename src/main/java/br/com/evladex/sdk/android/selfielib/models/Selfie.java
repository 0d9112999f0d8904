/*
 * Holds a selfie id and its image as a string, with a toString that shortens the image.
 */
package br.com.evladex.sdk.android.selfielib.models;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Representação da selfie.
 */
@Keep
public class Selfie implements Serializable {


    public String id;

    private String imagem;


    public String getId() {
        return id;
    }

    public String getImagem() {
        return imagem;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    @Override
    public String toString() {
        return "Selfie{\n" +
                "  id='" + id + '\'' + ",\n" +
                "  imagem='" + (imagem == null ? null : imagem.substring(0, Math.min(imagem.length(), 300))) + "..."+ '\'' +
                "\n}";
    }
}

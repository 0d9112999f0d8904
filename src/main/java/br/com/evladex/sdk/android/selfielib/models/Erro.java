/*
 * Carries an error as an integer code, a description and an id string, with getters, setters and a
 * multi-line toString.
 */
package br.com.evladex.sdk.android.selfielib.models;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Representação do erro.
 */
@Keep
public class Erro implements Serializable {


    private int codigo;
    private String descricao;
    private String id;

    public Erro(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
        // The two-argument form sets id to an empty string rather than null, so getId returns null
        // only if null is passed in explicitly.
        this.id = "";
    }

    public Erro(int codigo, String descricao,String id) {
        this.codigo = codigo;
        this.descricao = descricao;
        // The id is stored exactly as given, null included.
        this.id = id;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Each field prints on its own line: code 5, description "x" and the default id give
        // codigo=5, descricao='x' and id='' on separate lines.
        return "Erro{\n" +
                "  codigo=" + codigo +
                ", \n  descricao='" + descricao + '\'' +
                ", \n  id='" + id + '\'' +
                "\n}";
    }
}

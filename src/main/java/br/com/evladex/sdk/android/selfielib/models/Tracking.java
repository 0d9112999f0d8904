/*
 * Two boxed Boolean fields, oculos and mascara, stay null until assigned.
 */
package br.com.evladex.sdk.android.selfielib.models;

import androidx.annotation.Keep;

import java.io.Serializable;

public class Tracking implements Serializable {
    @Keep
    public Boolean oculos;

    @Keep
    public Boolean mascara;
}

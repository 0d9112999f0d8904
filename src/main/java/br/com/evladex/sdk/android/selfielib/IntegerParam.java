/*
 * A JsonItem that carries one Integer value under fixed name and type keys, which are decoded once
 * from constant strings; the no-argument constructor sets the value to 0.
 */
package br.com.evladex.sdk.android.selfielib;

public class IntegerParam extends JsonItem {
    public final static String nameKey = Base64Decoder.decode("Y29tcHJlc3Npb24");
    public final static String typeKey = Base64Decoder.decode("SlBFRw==");
    public Integer value;

    public IntegerParam() {
        super(nameKey, typeKey);
        this.value = 0;
    }

    public IntegerParam(Integer value) {
        super(nameKey, typeKey);
        this.value = value;
    }
}

package br.com.evladex.sdk.android.selfielib;

public interface ResultCallback2<T> {
    void onResult(T result);
}

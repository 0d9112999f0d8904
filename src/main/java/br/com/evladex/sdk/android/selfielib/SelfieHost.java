package br.com.evladex.sdk.android.selfielib;

/**
 * Marker interface for the activity hosting the selfie flow
 */
public interface SelfieHost {


}

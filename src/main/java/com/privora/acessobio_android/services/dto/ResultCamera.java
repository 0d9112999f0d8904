package com.privora.acessobio_android.services.dto;

/**
 * A captured image as base64, with the payload that the SDK encrypted for the host's back end.
 */
public class ResultCamera {

    private final String base64;
    private final String encrypted;

    public ResultCamera(String base64, String encrypted) {
        this.base64 = base64;
        this.encrypted = encrypted;
    }

    public String getBase64() {
        return base64;
    }

    public String getEncrypted() {
        return encrypted;
    }
}

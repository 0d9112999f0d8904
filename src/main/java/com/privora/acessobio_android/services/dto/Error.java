/*
 * Immutable pair of a numeric error code and its description, made Serializable so it can be
 * written and read through Java serialization.
 */
package com.privora.acessobio_android.services.dto;

import java.io.Serializable;

public class Error implements Serializable {

    private final int code;
    private final String description;

    public Error(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}

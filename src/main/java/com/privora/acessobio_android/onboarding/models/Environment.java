package com.privora.acessobio_android.onboarding.models;

/**
 * The back-end environment that the host's configuration belongs to.
 */
public enum Environment {
    PROD,
    UAT,
    DEV
}

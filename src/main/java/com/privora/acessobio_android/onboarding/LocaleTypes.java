package com.privora.acessobio_android.onboarding;

/**
 * The languages the capture screens can be shown in.
 */
public enum LocaleTypes {
    PT_BR,
    EN_US,
    ES_MX,
    ES_ES
}

package com.privora.acessobio_android.onboarding;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration values that the host application provides to the AcessoBio SDK.
 */
public interface AcessoBioConfigDataSource {

    /**
     * Key of the host application.
     *
     * @return String representing the host key.
     */
    @NotNull
    String getHostKey();

    /**
     * Bundle identifier of the host application.
     *
     * @return String representing the bundle identifier.
     */
    @NotNull
    String getBundleIdentifier();

    /**
     * Optional. Project ID of the application.
     *
     * @return String representing the project ID, if used; null otherwise.
     */
    default String getProjectId() {
        // Returning null means the value is not used, so implementations override only the
        // optional getters they need.
        return null;
    }

    /**
     * Optional. Project number of the application.
     *
     * @return String representing the project number, if used; null otherwise.
     */
    default String getProjectNumber() {
        return null;
    }

    /**
     * Optional. Mobile SDK app id of the application.
     *
     * @return String representing the mobile SDK app ID, if used; null otherwise.
     */
    default String getMobileSdkAppId() {
        return null;
    }

    /**
     * Optional. Information about the host application.
     *
     * @return String with host information, if used; null otherwise.
     */
    default String getHostInfo() {
        // Like the other optional getters, this may be left unimplemented and then yields null.
        return null;
    }
}

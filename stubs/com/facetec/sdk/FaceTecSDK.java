// Stand-in for the FaceTec SDK (com.facetec.sdk), which the registry does not serve: the
// customisation objects hold what they are set to, and FaceTecSDK keeps the last ones it is given.
// Its initialisation checks the production key against the maker's licence server, which can't be
// had: it always refuses. Only the members that the code calls.
package com.facetec.sdk;

import android.content.Context;
import android.os.Build;
import java.util.Map;

public final class FaceTecSDK {
    private static FaceTecCustomization customization;
    private static FaceTecCustomization lowLightCustomization;
    private static FaceTecCustomization dynamicDimmingCustomization;

    public static void setCustomization(FaceTecCustomization value) {
        customization = value;
    }

    public static void setLowLightCustomization(FaceTecCustomization value) {
        lowLightCustomization = value;
    }

    public static void setDynamicDimmingCustomization(FaceTecCustomization value) {
        dynamicDimmingCustomization = value;
    }

    private static FaceTecAuditTrailType auditTrailType;
    private static FaceTecAuditTrailImagesToReturn maxAuditTrailImages;
    private static Map<Integer, String> dynamicStrings;

    public interface InitializeCallback {
        void onCompletion(boolean successful);
    }

    public static void setAuditTrailType(FaceTecAuditTrailType value) {
        auditTrailType = value;
    }

    public static void setMaxAuditTrailImages(FaceTecAuditTrailImagesToReturn value) {
        maxAuditTrailImages = value;
    }

    public static void setDynamicStrings(Map<Integer, String> value) {
        dynamicStrings = value;
    }

    /** The user agent that the face-scan requests carry: this device and the session id. */
    public static String createFaceTecAPIUserAgentString(String sessionId) {
        return "FaceTecSDK/android " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE
                + (sessionId.isEmpty() ? "" : " " + sessionId);
    }

    /** The licence server can't be had: the key is never accepted. */
    public static void initializeInProductionMode(Context context, String productionKey, String deviceKeyIdentifier,
            String faceScanEncryptionKey, InitializeCallback callback) {
        callback.onCompletion(false);
    }
}

// Stand-in for the FaceTec SDK (com.facetec.sdk), which the registry does not serve: the
// customisation objects hold what they are set to, and FaceTecSDK keeps the last ones it is given.
// Only the members that the code calls.
package com.facetec.sdk;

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
}

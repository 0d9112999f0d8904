// Stand-in for the FaceTec SDK (com.facetec.sdk), which the registry does not serve: the
// customisation objects hold what they are set to, and FaceTecSDK keeps the last ones it is given.
// Only the members that the code calls.
package com.facetec.sdk;

public class FaceTecVocalGuidanceCustomization {
    public VocalGuidanceMode mode;

    public enum VocalGuidanceMode {
        NO_VOCAL_GUIDANCE
    }
}

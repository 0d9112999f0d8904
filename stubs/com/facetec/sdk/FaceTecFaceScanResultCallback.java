// Stand-in for the FaceTec SDK (com.facetec.sdk), which the registry does not serve. Only the
// members that the code calls.
package com.facetec.sdk;

public interface FaceTecFaceScanResultCallback {
    void cancel();

    void proceedToNextStep(String scanResultBlob);
}

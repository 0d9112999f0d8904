// Stand-in for the FaceTec SDK (com.facetec.sdk), which the registry does not serve: how many audit
// trail images a session returns. Only the members that the code calls.
package com.facetec.sdk;

public enum FaceTecAuditTrailImagesToReturn {
    UP_TO_SIX
}

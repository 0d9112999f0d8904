// Stand-in for the FaceTec SDK (com.facetec.sdk), which the registry does not serve: the audit
// trail image size. Only the members that the code calls.
package com.facetec.sdk;

public enum FaceTecAuditTrailType {
    HEIGHT_640
}

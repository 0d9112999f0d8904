// Stand-in for the FaceTec SDK (com.facetec.sdk), which the registry does not serve: a session
// result holds what it is made with. Only the members that the code calls.
package com.facetec.sdk;

public final class FaceTecSessionResult {
    private final String[] auditTrailCompressedBase64;
    private final String faceScanBase64;
    private final String[] lowQualityAuditTrailCompressedBase64;

    public FaceTecSessionResult(String[] auditTrailCompressedBase64, String faceScanBase64,
            String[] lowQualityAuditTrailCompressedBase64) {
        this.auditTrailCompressedBase64 = auditTrailCompressedBase64;
        this.faceScanBase64 = faceScanBase64;
        this.lowQualityAuditTrailCompressedBase64 = lowQualityAuditTrailCompressedBase64;
    }

    public String[] getAuditTrailCompressedBase64() {
        return auditTrailCompressedBase64;
    }

    public String getFaceScanBase64() {
        return faceScanBase64;
    }

    public String[] getLowQualityAuditTrailCompressedBase64() {
        return lowQualityAuditTrailCompressedBase64;
    }
}

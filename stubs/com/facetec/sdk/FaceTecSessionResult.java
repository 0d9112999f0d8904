// Stand-in for the FaceTec SDK (com.facetec.sdk), which the registry does not serve: a session
// result holds what it is made with; one made with scan data alone is a completed session. Only the members that the code calls.
package com.facetec.sdk;

public final class FaceTecSessionResult {
    private final FaceTecSessionStatus status;
    private final String[] auditTrailCompressedBase64;
    private final String faceScanBase64;
    private final String[] lowQualityAuditTrailCompressedBase64;

    public FaceTecSessionResult(String[] auditTrailCompressedBase64, String faceScanBase64,
            String[] lowQualityAuditTrailCompressedBase64) {
        this(FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY, auditTrailCompressedBase64, faceScanBase64,
                lowQualityAuditTrailCompressedBase64);
    }

    public FaceTecSessionResult(FaceTecSessionStatus status, String[] auditTrailCompressedBase64,
            String faceScanBase64, String[] lowQualityAuditTrailCompressedBase64) {
        this.status = status;
        this.auditTrailCompressedBase64 = auditTrailCompressedBase64;
        this.faceScanBase64 = faceScanBase64;
        this.lowQualityAuditTrailCompressedBase64 = lowQualityAuditTrailCompressedBase64;
    }

    public FaceTecSessionStatus getStatus() {
        return status;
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

// Stand-in for the FaceTec SDK (com.facetec.sdk), which the registry does not serve: its face scan
// session needs the SDK's camera screen and server, so no session can be launched here and the
// caller's failure path runs. Only the members that the code calls.
package com.facetec.sdk;

import android.content.Context;

public final class FaceTecSessionActivity {
    private FaceTecSessionActivity() {
    }

    public static void createAndLaunchSession(Context context, FaceTecFaceScanProcessor processor,
            String sessionToken) {
        throw new UnsupportedOperationException("The FaceTec SDK is not part of this build");
    }
}

// Stand-in for the FaceTec SDK (com.facetec.sdk), which the registry does not serve: the
// customisation objects hold what they are set to, and FaceTecSDK keeps the last ones it is given.
// Only the members that the code calls.
package com.facetec.sdk;

public class FaceTecCancelButtonCustomization {
    public int customImage;
    private ButtonLocation location = ButtonLocation.TOP_LEFT;

    public void setLocation(ButtonLocation location) {
        this.location = location;
    }

    public enum ButtonLocation {
        TOP_LEFT
    }
}

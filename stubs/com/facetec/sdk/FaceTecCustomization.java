// Stand-in for the FaceTec SDK (com.facetec.sdk), which the registry does not serve: the
// customisation objects hold what they are set to, and FaceTecSDK keeps the last ones it is given.
// Only the members that the code calls.
package com.facetec.sdk;

public class FaceTecCustomization {
    public OverlayCustomization overlayCustomization = new OverlayCustomization();
    public ResultScreenCustomization resultScreenCustomization = new ResultScreenCustomization();
    public FaceTecCancelButtonCustomization cancelButtonCustomization = new FaceTecCancelButtonCustomization();
    public FaceTecVocalGuidanceCustomization vocalGuidanceCustomization = new FaceTecVocalGuidanceCustomization();
    public FrameCustomization frameCustomization = new FrameCustomization();
    public OvalCustomization ovalCustomization = new OvalCustomization();
    public GuidanceCustomization guidanceCustomization = new GuidanceCustomization();
    public FeedbackCustomization feedbackCustomization = new FeedbackCustomization();

    public static class OverlayCustomization {
        public int backgroundColor;
        public int brandingImage;
        public boolean showBrandingImage = true;
    }

    public static class ResultScreenCustomization {
        public int activityIndicatorColor;
        public int backgroundColors;
        public int foregroundColor;
        public int resultAnimationForegroundColor;
        public boolean showUploadProgressBar = true;
    }

    public static class FrameCustomization {
        public int backgroundColor;
        public int borderColor;
        public int borderWidth;
    }

    public static class OvalCustomization {
        public int progressColor1;
        public int progressColor2;
        public int strokeColor;
    }

    public static class GuidanceCustomization {
        public int backgroundColors;
        public int buttonBackgroundDisabledColor;
        public int buttonBackgroundHighlightColor;
        public int buttonBackgroundNormalColor;
        public int buttonBorderColor;
        public int buttonTextDisabledColor;
        public int buttonTextHighlightColor;
        public int buttonTextNormalColor;
        public int foregroundColor;
        public int readyScreenHeaderTextColor;
        public int readyScreenSubtextTextColor;
        public int retryScreenHeaderTextColor;
        public int retryScreenImageBorderColor;
        public int retryScreenSubtextTextColor;
    }

    public static class FeedbackCustomization {
        public int backgroundColors;
        public int textColor;
    }
}

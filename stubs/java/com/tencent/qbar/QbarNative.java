package com.tencent.qbar;

/**
 * Stand-in for the QR scanner's native interface: the AI model parameters the scanner is given.
 */
public class QbarNative {
    public static class QbarAiModelParam {
        public String detect_model_bin_path_ = "";
        public String detect_model_param_path_ = "";
        public String superresolution_model_bin_path_ = "";
        public String superresolution_model_param_path_ = "";
        public String qbar_segmentation_model_path_ = "";
        public String detectModelVersion = "";
        public String superResolutionModelVersion = "";
        public boolean enable_seg;
    }
}

package sg.bigo.ads.api;

/** Stand-in for the Bigo Ads SDK: see stubs.ads.StubAds. */
public class AdError {
    /** Bigo's no-fill code. */
    public static final int ERROR_CODE_NO_FILL = 1001;

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

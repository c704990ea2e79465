/*
 * Holds the fields of one mini-program launch through chained setters and turns them into a
 * comma-separated record for the base report event. String setters pass their input through the
 * base class's sanitize before storing it, and the cost and timestamp setters also record their
 * values on the base event. toReportString delegates to join, which writes all 23 fields in a
 * fixed column order and stores the line as the event content through setContent. describe gives a
 * labelled dump of the same fields for reading, and the isRealtime and getReportId overrides fix
 * how and under which id the record is sent.
 */
package com.tencent.luggage.wxa.report;

/**
 * Mini-program launch record sent under report id 10196 and marked not realtime.
 */
public final class LaunchReport extends BaseReportEvent {
    /**
     * Maps each launch state to the integer code that join writes in the fourth column: release 1,
     * debug 2, demo 3. It is a separate type from RuntimePerfReport.AppState even though the
     * constants and codes match.
     */
    public enum AppState {
        release (0x01),
        debug (0x02),
        demo(0x03);

        /**
         * The code, not the constant name, is what goes into the report line; describe prints the
         * name instead.
         */
        public int getCode() {
            return code;
        }
        private final int code;

        AppState(int code) {
            this.code = code;
        }

        /**
         * Codes outside 1..3 give null, which join writes as -1.
         */
        public static AppState fromCode(int code) {
            switch (code) {
                case 1:
                    return release;
                case 2:
                    return debug;
                case 3:
                    return demo;
            }
            return null;
        }
    }

    /**
     * String fields start as "" and numeric ones as 0, so a record with nothing set still joins to
     * 23 columns.
     */
    private String instanceId = "";
    private String wxAppId = "";
    private long appVersion = 0;
    /**
     * Stays null until appState is called, and describe then prints "null" for it.
     */
    private AppState appState;
    private long appType = 0;
    private long costTimeMs = 0;
    private long scene = 0;
    /**
     * Both timestamps default to 0, and join and the getters read these fields, not the values
     * recorded on the base event.
     */
    private long startTimeStampMs = 0;
    private long endTimeStampMs = 0;
    private String username = "";
    private long isDownloadCode = 0;
    private long isPreload = 0;
    private String networkType = "";
    private long isContactSync = 0;
    /**
     * Like isPreload, phase, showAd, checkShowAdTimeThreshold, isCheckJsApiInfoSync, sessionId and
     * subReason, this has no setter, so it always reports its initial 0 or "".
     */
    private long isLaunchSync;
    private long phase = 0;
    private long showAd = 0;
    private long checkShowAdTimeThreshold = 0;
    private long isCheckJsApiInfoSync;
    private String sessionId = "";
    private long reason = 0;
    private long subReason = 0;
    private String hostAppId = "";

    /**
     * Each String setter stores what the base class's sanitize returns for a label, the argument
     * and true, rather than the raw argument.
     */
    public LaunchReport instanceId(final String instanceId) {
        this.instanceId = sanitize("InstanceId", instanceId, true);
        return this;
    }

    public LaunchReport wxAppId(final String wxAppId) {
        this.wxAppId = sanitize("WxAppId", wxAppId, true);
        return this;
    }

    public LaunchReport appVersion(final long appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public LaunchReport appState(final AppState appState) {
        this.appState = appState;
        return this;
    }

    public LaunchReport appType(final long appType) {
        this.appType = appType;
        return this;
    }

    /**
     * Besides storing the value, this records it as a named duration on the base event. Set the
     * field only through this method so both stay equal.
     */
    public LaunchReport costTimeMs(final long costTimeMs) {
        // For costTimeMs(350), the sixth join column becomes 350 and the base event gets a
        // duration named CostTimeMs of 350. A second call overwrites the field with the newer
        // value.
        this.costTimeMs = costTimeMs;
        super.recordDuration("CostTimeMs", costTimeMs);
        return this;
    }

    public LaunchReport scene(final long scene) {
        this.scene = scene;
        return this;
    }

    /**
     * Also recorded as a named timestamp on the base event, as with endTimeStampMs.
     */
    public LaunchReport startTimeStampMs(final long startTimeStampMs) {
        this.startTimeStampMs = startTimeStampMs;
        super.recordTimestamp("StartTimeStampMs", startTimeStampMs);
        return this;
    }

    /**
     * Returns the stored value, which is 0 if startTimeStampMs was never called.
     */
    public long getStartTimeStampMs(){
        return startTimeStampMs;
    }

    public LaunchReport endTimeStampMs(final long endTimeStampMs) {
        this.endTimeStampMs = endTimeStampMs;
        super.recordTimestamp("EndTimeStampMs", endTimeStampMs);
        return this;
    }

    public long getEndTimeStampMs(){
        return endTimeStampMs;
    }

    /**
     * Goes through endTimeStampMs, so the timestamp is recorded on the base event as well.
     */
    public LaunchReport endTimeStampNow() {
        return endTimeStampMs(super.currentTimeMillis());
    }

    public LaunchReport username(final String username) {
        this.username = sanitize("username", username, true);
        return this;
    }

    public LaunchReport isDownloadCode(final long isDownloadCode) {
        this.isDownloadCode = isDownloadCode;
        return this;
    }

    public LaunchReport networkType(final String networkType) {
        this.networkType = sanitize("networkType", networkType, true);
        return this;
    }

    public LaunchReport isContactSync(final long isContactSync) {
        this.isContactSync = isContactSync;
        return this;
    }

    public LaunchReport reason(final long reason) {
        this.reason = reason;
        return this;
    }

    public LaunchReport hostAppId(final String hostAppId) {
        this.hostAppId = sanitize("HostAppId", hostAppId, true);
        return this;
    }

    /**
     * Always joins with a comma, so each call also replaces the stored content with the
     * comma-joined line.
     */
    @Override
    public String toReportString() {
        return join(",");
    }

    /**
     * 23 positional values joined by delimiter with no trailing one. Order is the column layout
     * and must stay fixed.
     */
    public String join(String delimiter) {
        // Trace with only appState(release) and costTimeMs(350) set: the line begins
        // ",,0,1,0,350," because the empty instanceId and wxAppId leave adjacent delimiters. It
        // ends "0," because subReason is 0 and hostAppId is empty.
        final StringBuffer sb = new StringBuffer();
        sb.append(instanceId).append(delimiter);
        sb.append(wxAppId).append(delimiter);
        sb.append(appVersion).append(delimiter);
        // An unset appState is written as -1.
        sb.append(appState != null ? appState.getCode() : -1).append(delimiter);
        sb.append(appType).append(delimiter);
        sb.append(costTimeMs).append(delimiter);
        sb.append(scene).append(delimiter);
        sb.append(startTimeStampMs).append(delimiter);
        sb.append(endTimeStampMs).append(delimiter);
        sb.append(username).append(delimiter);
        sb.append(isDownloadCode).append(delimiter);
        sb.append(isPreload).append(delimiter);
        sb.append(networkType).append(delimiter);
        sb.append(isContactSync).append(delimiter);
        sb.append(isLaunchSync).append(delimiter);
        sb.append(phase).append(delimiter);
        sb.append(showAd).append(delimiter);
        sb.append(checkShowAdTimeThreshold).append(delimiter);
        sb.append(isCheckJsApiInfoSync).append(delimiter);
        sb.append(sessionId).append(delimiter);
        sb.append(reason).append(delimiter);
        sb.append(subReason).append(delimiter);
        sb.append(hostAppId);

        final String data = sb.toString();
        // Every call stores the result as the content, whatever delimiter was used.
        setContent(data);
        return data;
    }

    /**
     * Labelled dump with one field per CRLF-separated line, in the same order as join. It prints
     * appState by enum name or "null" and, unlike join, does not call setContent.
     */
    public String describe() {
        final StringBuffer sb = new StringBuffer();
        sb.append("InstanceId:").append(instanceId).append("\r\n");
        sb.append("WxAppId:").append(wxAppId).append("\r\n");
        sb.append("AppVersion:").append(appVersion).append("\r\n");
        sb.append("AppState:").append(appState).append("\r\n");
        sb.append("AppType:").append(appType).append("\r\n");
        sb.append("CostTimeMs:").append(costTimeMs).append("\r\n");
        sb.append("Scene:").append(scene).append("\r\n");
        sb.append("StartTimeStampMs:").append(startTimeStampMs).append("\r\n");
        sb.append("EndTimeStampMs:").append(endTimeStampMs).append("\r\n");
        sb.append("username:").append(username).append("\r\n");
        sb.append("isDownloadCode:").append(isDownloadCode).append("\r\n");
        sb.append("isPreload:").append(isPreload).append("\r\n");
        sb.append("networkType:").append(networkType).append("\r\n");
        sb.append("isContactSync:").append(isContactSync).append("\r\n");
        sb.append("isLaunchSync:").append(isLaunchSync).append("\r\n");
        sb.append("phase:").append(phase).append("\r\n");
        sb.append("showAd:").append(showAd).append("\r\n");
        sb.append("checkShowAdTimeThreshold:").append(checkShowAdTimeThreshold).append("\r\n");
        sb.append("isCheckJsApiInfoSync:").append(isCheckJsApiInfoSync).append("\r\n");
        sb.append("sessionId:").append(sessionId).append("\r\n");
        sb.append("reason:").append(reason).append("\r\n");
        sb.append("subReason:").append(subReason).append("\r\n");
        sb.append("HostAppId:").append(hostAppId);

        return sb.toString();
    }

    /**
     * Returns false for every instance, so no field value affects it.
     */
    @Override
    public boolean isRealtime() {
        return false;
    }

    /**
     * Returns the same constant id for every launch record, whatever its field values.
     */
    @Override
    public int getReportId() {
        return 10196;
    }
}

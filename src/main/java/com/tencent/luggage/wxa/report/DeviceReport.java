/*
 * Builds one device report through chained setter calls and turns it into a comma-separated line
 * for the BaseReportEvent it extends. Most string setters pass their input through the inherited
 * sanitize helper before storing it. Numeric setters store values as given, and the *Now variants
 * take times from inherited clocks. toReportString writes a fixed, positional subset of the fields
 * and hands the result to setContent, so it should run after every setter whose value must appear.
 * describe renders every field as labeled lines, including the device and OS details that the
 * report line leaves out.
 */
package com.tencent.luggage.wxa.report;

import java.net.URLEncoder;

/**
 * Final, so the private fields below change only through the setters in this class; each setter
 * returns this so calls can be chained.
 */
public final class DeviceReport extends BaseReportEvent {

    /**
     * Device model, brand, OS name and version, language, start and end time and count appear only
     * in describe(), never in the comma-separated report line.
     */
    private String deviceModel = "";// 手机型号
    private String deviceBrand = "";// 手机品牌
    private String osName = "Android";// 客户端操作系统名称
    private String osVersion = "";// 客户端操作系统版本
    private String languageVersion = "";// 界面语言版本
    private long startTime = 0;// 统计开始时间
    private long endTime = 0;// 统计结束时间
    private int count = 1;// 默认为1
    private String wxAppId = "";// 小程序的appid
    private long appVersion = 0;
    private int appState = 0;
    private String networkType = "";// 网络类型
    private int ssid = 0;// ssid
    /**
     * osName, count, toUin, actionStatus, opType, allPath, expId, logType, errType, funcType,
     * funcId, contentType, contentId, reportData, url, regCountry and tzone have no setter here,
     * so they keep these initial values in every report.
     */
    private int toUin = 0;
    private long sceneId = 0;
    private long uiArea = 0;
    private long positionId = 0;
    private long actionId = 0;
    private String actionStatus = "";
    private long opType = 0;
    private String object = "";
    private String status = "";
    private long sourceId = 0;
    private String allPath = "";
    private long expId = 0;// 实验id
    private int logType = 0;
    private String errType = "";
    private long reportTime = 0;
    private long funcType = 0;
    private String funcId = "";
    private long contentType = 0;
    private long contentId = 0;
    private String externInfo = "";
    private long classId = 0;// classId
    private String reportData = "";// reportData
    private String url = "";// url
    private String regCountry = "";// regCountry
    private String hostAppId = "";// hostAppId
    private int tzone = 0;
    private String sessionId = "";// sessionId
    private String publicLibVersion = "";// publicLibVersion

    /**
     * Passes a label, the raw value and true to the inherited sanitize and stores what it returns;
     * every other string setter except externInfo follows the same pattern with its own label.
     */
    public DeviceReport deviceModel(final String deviceModel) {
        this.deviceModel = sanitize("DeviceModel", deviceModel, true);
        return this;
    }

    public DeviceReport deviceBrand(final String deviceBrand) {
        this.deviceBrand = sanitize("DeviceBrand", deviceBrand, true);
        return this;
    }

    public DeviceReport osVersion(final String osVersion) {
        this.osVersion = sanitize("OsVersion", osVersion, true);
        return this;
    }

    public DeviceReport languageVersion(final String languageVersion) {
        this.languageVersion = sanitize("LanguageVersion", languageVersion, true);
        return this;
    }

    public DeviceReport startTime(final long startTime) {
        this.startTime = startTime;
        return this;
    }

    /**
     * Stamps startTime from the inherited currentTime(); endTimeNow uses the same clock method, so
     * both ends of the span come from one source.
     */
    public DeviceReport startTimeNow() {
        return startTime(super.currentTime());
    }

    public DeviceReport endTime(final long endTime) {
        this.endTime = endTime;
        return this;
    }

    public DeviceReport endTimeNow() {
        return endTime(super.currentTime());
    }

    public DeviceReport wxAppId(final String wxAppId) {
        this.wxAppId = sanitize("wxappid", wxAppId, true);
        return this;
    }

    public DeviceReport appVersion(final long appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public DeviceReport positionId(final long positionId) {
        this.positionId = positionId;
        return this;
    }

    public DeviceReport networkType(final String networkType) {
        this.networkType = sanitize("NetworkType", networkType, true);
        return this;
    }

    public DeviceReport actionId(final long actionId) {
        this.actionId = actionId;
        return this;
    }

    public DeviceReport sourceId(final long sourceId) {
        this.sourceId = sourceId;
        return this;
    }

    public DeviceReport reportTime(final long reportTime) {
        this.reportTime = reportTime;
        return this;
    }

    public DeviceReport status(final String status) {
        this.status = sanitize("Status", status, true);
        return this;
    }

    /**
     * Uses the inherited currentTimeMillis(), a different method from the currentTime() behind
     * startTimeNow and endTimeNow, so reportTime should not be assumed to share their scale.
     */
    public DeviceReport reportTimeNow() {
        return reportTime(super.currentTimeMillis());
    }

    /**
     * Null and empty input are skipped and any earlier value is kept, so this setter cannot reset
     * externInfo to empty; externInfo("a") followed by externInfo("") still reports a.
     */
    public DeviceReport externInfo(final String externInfo) {
        if (externInfo != null && !externInfo.isEmpty()) {
            // Percent-encodes instead of sanitizing, so a comma in the text cannot add a column to
            // the report line; "k=v,w" becomes k%3Dv%2Cw. The one-argument form encodes non-ASCII
            // text with the platform default charset.
            this.externInfo = URLEncoder.encode(externInfo);
        }
        return this;
    }

    public DeviceReport classId(final long classId) {
        this.classId = classId;
        return this;
    }

    public DeviceReport hostAppId(final String hostAppId) {
        this.hostAppId = sanitize("hostAppId", hostAppId, true);
        return this;
    }

    public DeviceReport sessionId(final String sessionId) {
        this.sessionId = sanitize("SessionId", sessionId, true);
        return this;
    }

    public DeviceReport publicLibVersion(final String publicLibVersion) {
        this.publicLibVersion = sanitize("publiclibversion", publicLibVersion, true);
        return this;
    }

    public DeviceReport appState(final int appState) {
        this.appState = appState;
        return this;
    }

    public DeviceReport ssid(final int ssid) {
        this.ssid = ssid;
        return this;
    }

    public DeviceReport sceneId(final long sceneId) {
        this.sceneId = sceneId;
        return this;
    }

    public DeviceReport uiArea(final long uiArea) {
        this.uiArea = uiArea;
        return this;
    }

    public DeviceReport object(final String object) {
        this.object = sanitize("Object", object, true);
        return this;
    }

    /**
     * The append order below is the column layout of the line: 33 values in this exact order, so
     * inserting, removing or reordering an append shifts every later column.
     */
    @Override
    public String toReportString() {
        final StringBuilder sb = new StringBuilder();

        // Empty strings and zero defaults still occupy their columns; an untouched report begins
        // ,0,0,,0 for wxAppId, appVersion, appState, networkType and ssid.
        sb.append(this.wxAppId).append(",");
        sb.append(this.appVersion).append(",");
        sb.append(this.appState).append(",");
        sb.append(this.networkType).append(",");
        sb.append(this.ssid).append(",");
        sb.append(this.toUin).append(",");
        sb.append(this.sceneId).append(",");
        sb.append(this.uiArea).append(",");
        sb.append(this.positionId).append(",");
        sb.append(this.actionId).append(",");
        sb.append(this.actionStatus).append(",");
        sb.append(this.opType).append(",");
        sb.append(this.object).append(",");
        sb.append(this.status).append(",");
        sb.append(this.sourceId).append(",");
        sb.append(this.allPath).append(",");
        sb.append(this.expId).append(",");
        sb.append(this.logType).append(",");
        sb.append(this.errType).append(",");
        sb.append(this.reportTime).append(",");
        sb.append(this.funcType).append(",");
        sb.append(this.funcId).append(",");
        sb.append(this.contentType).append(",");
        sb.append(this.contentId).append(",");
        sb.append(this.externInfo).append(",");
        sb.append(this.classId).append(",");
        sb.append(this.reportData).append(",");
        sb.append(this.url).append(",");
        sb.append(this.regCountry).append(",");
        sb.append(this.hostAppId).append(",");
        sb.append(this.tzone).append(",");
        sb.append(this.sessionId).append(",");
        // The last column gets no trailing comma, so 33 values are joined by 32 separators.
        sb.append(this.publicLibVersion);

        // The same string is passed to the inherited setContent and returned, so each call hands
        // over a snapshot of the fields as they are at that moment.
        final String data = sb.toString();
        setContent(data);
        return data;
    }

    /**
     * Writes all 41 fields as label:value lines, including the eight left out of toReportString;
     * it does not call setContent and changes no state, and the last line has no trailing newline.
     */
    public String describe() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DeviceModel:").append(this.deviceModel).append("\n");
        sb.append("DeviceBrand:").append(this.deviceBrand).append("\n");
        sb.append("OsName:").append(this.osName).append("\n");
        sb.append("OsVersion:").append(this.osVersion).append("\n");
        sb.append("LanguageVersion:").append(this.languageVersion).append("\n");
        sb.append("StartTime:").append(this.startTime).append("\n");
        sb.append("EndTime:").append(this.endTime).append("\n");
        sb.append("Count:").append(this.count).append("\n");
        sb.append("wxappid:").append(this.wxAppId).append("\n");
        sb.append("AppVersion:").append(this.appVersion).append("\n");
        sb.append("AppState:").append(this.appState).append("\n");
        sb.append("NetworkType:").append(this.networkType).append("\n");
        sb.append("SSID:").append(this.ssid).append("\n");
        sb.append("ToUin:").append(this.toUin).append("\n");
        sb.append("SceneID:").append(this.sceneId).append("\n");
        sb.append("UIArea:").append(this.uiArea).append("\n");
        sb.append("PositionID:").append(this.positionId).append("\n");
        sb.append("ActionID:").append(this.actionId).append("\n");
        sb.append("ActionStatus:").append(this.actionStatus).append("\n");
        sb.append("OpType:").append(this.opType).append("\n");
        sb.append("Object:").append(this.object).append("\n");
        sb.append("Status:").append(this.status).append("\n");
        sb.append("SourceID:").append(this.sourceId).append("\n");
        sb.append("Allpath:").append(this.allPath).append("\n");
        sb.append("ExpID:").append(this.expId).append("\n");
        sb.append("LogType:").append(this.logType).append("\n");
        sb.append("ErrType:").append(this.errType).append("\n");
        sb.append("ReportTime:").append(this.reportTime).append("\n");
        sb.append("FuncType:").append(this.funcType).append("\n");
        sb.append("FuncID:").append(this.funcId).append("\n");
        sb.append("ContentType:").append(this.contentType).append("\n");
        sb.append("ContentID:").append(this.contentId).append("\n");
        sb.append("ExternInfo:").append(this.externInfo).append("\n");
        sb.append("ClassID:").append(this.classId).append("\n");
        sb.append("ReportData:").append(this.reportData).append("\n");
        sb.append("Url:").append(this.url).append("\n");
        sb.append("RegCountry:").append(this.regCountry).append("\n");
        sb.append("hostAppId:").append(this.hostAppId).append("\n");
        sb.append("tzone:").append(this.tzone).append("\n");
        sb.append("SessionId:").append(this.sessionId).append("\n");
        sb.append("publiclibversion:").append(this.publicLibVersion);

        return sb.toString();
    }

    @Override
    public boolean isRealtime() {
        // Fixed false for every DeviceReport instance, whatever its fields hold.
        return false;
    }

    @Override
    public int getReportId() {
        // Fixed id returned for every DeviceReport instance, independent of field values.
        return 10179;
    }

}

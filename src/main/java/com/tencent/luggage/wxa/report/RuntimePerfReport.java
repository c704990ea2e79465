/*
 * Collects an app's identity fields and a set of numeric runtime measurements through chained
 * setters, then flattens them into one delimiter-separated line for the base report event. String
 * setters pass their input through the base class's sanitize with a label before storing it.
 * Numeric setters store their arguments as given. Unset longs stay 0 and unset strings stay "".
 * toReportString calls join with a comma, and join both returns the line and saves it as the event
 * content, so the content reflects the fields as of the last join. describe renders the same
 * fields as labelled lines and changes nothing.
 */
package com.tencent.luggage.wxa.report;

/**
 * Launch-runtime performance record sent under report id 10168. Setters return this for chaining;
 * the record is the positional string built by join.
 */
public final class RuntimePerfReport extends BaseReportEvent {
    /**
     * This type is separate from LaunchReport.AppState despite the identical constants and codes,
     * so a value of one type cannot be passed to the other class's appState setter.
     */
    public enum AppState {
        release (0x01),
        debug (0x02),
        demo(0x03);

        /**
         * Supplies the value that join writes in the third column.
         */
        public int getCode() {
            return code;
        }
        private final int code;

        AppState(int code) {
            this.code = code;
        }

        /**
         * Codes outside 1..3 give null. join then writes -1 for that field, so an unknown code is
         * never sent as a valid state.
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
     * Strings start as "" and every long defaults to 0, so a field that was never set is written
     * as an empty column or as 0.
     */
    private String appId = "";
    private long appVersion;
    /**
     * Stays null until appState is called, and describe prints "null" for it.
     */
    private AppState appState;
    private String instanceId = "";
    private long appType;
    private long scene;
    private String networkType = "";
    private long renderMode;
    private long mainCanvasType;
    private long sceneId;
    private long runtimeDuration;
    private long fps;
    private long fpsEx;
    private long jank;
    private long bigJank;
    private long stutter;
    private long memory;
    private long memoryDiff;
    private long availableMemory;
    private long gpuMemory;
    private long gpuUtilizationDevice;
    private long cpuUtilizationDevice;
    private long cpuUtilization;
    private long batteryLevel;
    private long batteryInfo;
    private String libVersion = "";
    private String extraInfo = "";
    private String hostAppId = "";

    /**
     * Stores what the base class's sanitize returns for the label "AppId", the argument and true,
     * not the raw argument. The other String setters follow the same pattern with their own
     * labels.
     */
    public RuntimePerfReport appId(final String appId) {
        this.appId = sanitize("AppId", appId, true);
        return this;
    }

    public RuntimePerfReport appVersion(final long appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /**
     * hostAppId always lands in the last column of join and on the last line of describe.
     */
    public RuntimePerfReport hostAppId(final String hostAppId) {
        this.hostAppId = sanitize("HostAppId", hostAppId, true);
        return this;
    }

    public RuntimePerfReport appState(final AppState appState) {
        this.appState = appState;
        return this;
    }

    /**
     * Does the same work as appId for the fourth column, and a second call keeps only the newer
     * sanitized value.
     */
    public RuntimePerfReport instanceId(final String instanceId) {this.instanceId = sanitize("InstanceId", instanceId, true);return this;
    }

    public RuntimePerfReport appType(final long appType) {
        this.appType = appType;
        return this;
    }

    public RuntimePerfReport networkType(final String networkType) {
        this.networkType = sanitize("NetworkType", networkType, true);
        return this;
    }

    public RuntimePerfReport scene(final long scene) {
        this.scene = scene;
        return this;
    }

    public RuntimePerfReport libVersion(final String libVersion) {
        this.libVersion = sanitize("LibVersion", libVersion, true);
        return this;
    }

    /**
     * The numeric setters store the argument unchanged with no range check, so negative or
     * oversized values pass straight into the line.
     */
    public RuntimePerfReport renderMode(final long renderMode) {this.renderMode = renderMode;return this;}

    public RuntimePerfReport mainCanvasType(final long mainCanvasType) {this.mainCanvasType = mainCanvasType;return this;}

    public RuntimePerfReport sceneId(final long sceneId) {this.sceneId = sceneId;return this;}

    public RuntimePerfReport runtimeDuration(final long runtimeDuration) {this.runtimeDuration = runtimeDuration;return this;}

    /**
     * fps and fpsEx are stored as longs, so the caller must turn any fractional rate into a whole
     * number before calling.
     */
    public RuntimePerfReport fps(final long fps) {this.fps = fps;return this;}

    public RuntimePerfReport fpsEx(final long fpsEx) {this.fpsEx = fpsEx;return this;}

    public RuntimePerfReport jank(final long jank) {this.jank = jank;return this;}

    public RuntimePerfReport bigJank(final long bigJank) {this.bigJank = bigJank;return this;}

    public RuntimePerfReport stutter(final long stutter) {this.stutter = stutter;return this;}

    public RuntimePerfReport memory(final long memory) {this.memory = memory;return this;}

    public RuntimePerfReport memoryDiff(final long memoryDiff) {this.memoryDiff = memoryDiff;return this;}

    public RuntimePerfReport availableMemory(final long availableMemory) {this.availableMemory = availableMemory;return this;}

    public RuntimePerfReport gpuMemory(final long gpuMemory) {this.gpuMemory = gpuMemory;return this;}

    public RuntimePerfReport gpuUtilizationDevice(final long gpuUtilizationDevice) {this.gpuUtilizationDevice = gpuUtilizationDevice;return this;}

    public RuntimePerfReport cpuUtilization(final long cpuUtilization) {this.cpuUtilization = cpuUtilization;return this;}

    public RuntimePerfReport cpuUtilizationDevice(final long cpuUtilizationDevice) {this.cpuUtilizationDevice = cpuUtilizationDevice;return this;}

    public RuntimePerfReport batteryLevel(final long batteryLevel) {this.batteryLevel = batteryLevel;return this;}

    public RuntimePerfReport batteryInfo(final long batteryInfo) {this.batteryInfo = batteryInfo;return this;}

    /**
     * extraInfo is also sanitized, and it sits in column 27, just before hostAppId.
     */
    public RuntimePerfReport extraInfo(final String extraInfo) {this.extraInfo = sanitize("ExtraInfo", extraInfo, true);return this;}

    /**
     * Always joins with a comma, so each call also overwrites the stored content with the
     * comma-separated line.
     */
    @Override
    public String toReportString() {
        return join(",");
    }

    /**
     * Values are written without names, so position alone identifies each one. The order here
     * (networkType before scene, cpuUtilization before cpuUtilizationDevice) is the column layout,
     * not the field declaration order, and must not be reshuffled.
     */
    public String join(String delimiter) {
        // Trace with only appState(debug) and fps(60) set: the line begins
        // ",0,2,,0,,0,,0,0,0,0,60,". Each empty string (appId, instanceId, networkType,
        // libVersion) leaves two delimiters side by side, and fps falls in column 13 when appId is
        // counted as column 1.
        final StringBuffer sb = new StringBuffer();
        sb.append(appId).append(delimiter);
        sb.append(appVersion).append(delimiter);
        // An unset appState goes out as -1, which cannot collide with the codes 1, 2 and 3.
        sb.append(appState != null ? appState.getCode() : -1).append(delimiter);
        sb.append(instanceId).append(delimiter);
        sb.append(appType).append(delimiter);
        sb.append(networkType).append(delimiter);
        sb.append(scene).append(delimiter);
        // libVersion is column 8, between scene and renderMode, although it is declared near the
        // end of the fields.
        sb.append(libVersion).append(delimiter);
        sb.append(renderMode).append(delimiter);
        sb.append(mainCanvasType).append(delimiter);
        sb.append(sceneId).append(delimiter);
        sb.append(runtimeDuration).append(delimiter);
        sb.append(fps).append(delimiter);
        sb.append(fpsEx).append(delimiter);
        sb.append(jank).append(delimiter);
        sb.append(bigJank).append(delimiter);
        sb.append(stutter).append(delimiter);
        sb.append(memory).append(delimiter);
        sb.append(memoryDiff).append(delimiter);
        sb.append(availableMemory).append(delimiter);
        sb.append(gpuMemory).append(delimiter);
        sb.append(gpuUtilizationDevice).append(delimiter);
        // cpuUtilization is column 23 and cpuUtilizationDevice is column 24. Both are bare
        // numbers, so position is the only thing that tells them apart.
        sb.append(cpuUtilization).append(delimiter);
        sb.append(cpuUtilizationDevice).append(delimiter);
        sb.append(batteryLevel).append(delimiter);
        sb.append(batteryInfo).append(delimiter);
        sb.append(extraInfo).append(delimiter);
        // The last value takes no trailing delimiter: 28 values give 27 delimiters.
        sb.append(hostAppId);
        final String string = sb.toString();
        // Every call stores the result as the event content, including calls with a delimiter
        // other than ",". The last join wins.
        setContent(string);
        return string;
    }

    /**
     * Human-readable dump with CRLF-separated lines. Unlike join, it prints appState by enum name
     * (or "null") rather than by code, and it leaves the stored content untouched.
     */
    public String describe() {
        final StringBuffer sb = new StringBuffer();
        sb.append("AppId:").append(appId).append("\r\n");
        sb.append("AppVersion:").append(appVersion).append("\r\n");
        // appState is printed by name, as in "AppState:debug", while join writes 2 for the same
        // value.
        sb.append("AppState:").append(appState).append("\r\n");
        sb.append("InstanceId:").append(instanceId).append("\r\n");
        sb.append("AppType:").append(appType).append("\r\n");
        sb.append("NetworkType:").append(networkType).append("\r\n");
        sb.append("Scene:").append(scene).append("\r\n");
        sb.append("LibVersion:").append(libVersion).append("\r\n");
        sb.append("RenderMode:").append(renderMode).append("\r\n");
        sb.append("MainCanvasType:").append(mainCanvasType).append("\r\n");
        sb.append("SceneId:").append(sceneId).append("\r\n");
        sb.append("RuntimeDuration:").append(runtimeDuration).append("\r\n");
        sb.append("Fps:").append(fps).append("\r\n");
        sb.append("FpsEx:").append(fpsEx).append("\r\n");
        sb.append("Jank:").append(jank).append("\r\n");
        sb.append("BigJank:").append(bigJank).append("\r\n");
        sb.append("Stutter:").append(stutter).append("\r\n");
        sb.append("Memory:").append(this.memory).append("\r\n");
        sb.append("MemoryDiff:").append(memoryDiff).append("\r\n");
        sb.append("AvailableMemory:").append(availableMemory).append("\r\n");
        sb.append("GPUMemory:").append(gpuMemory).append("\r\n");
        sb.append("GPUUtilizationDevice:").append(gpuUtilizationDevice).append("\r\n");
        sb.append("CPUUtilization:").append(cpuUtilization).append("\r\n");
        sb.append("CPUUtilizationDevice:").append(cpuUtilizationDevice).append("\r\n");
        sb.append("BatteryLevel:").append(batteryLevel).append("\r\n");
        sb.append("BatteryInfo:").append(batteryInfo).append("\r\n");
        sb.append("ExtraInfo:").append(extraInfo).append("\r\n");
        // No CRLF follows the last line, which matches join's rule of no trailing delimiter.
        sb.append("HostAppId:").append(hostAppId);
        return sb.toString();
    }

    @Override
    public int getReportId() {
        // Fixed id that selects this record type; toReportString output is sent under it.
        return 10168;
    }

}

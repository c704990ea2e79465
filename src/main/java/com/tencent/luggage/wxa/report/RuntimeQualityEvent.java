/*
 * Carries one snapshot of runtime quality metrics as public mutable fields: frame rate, draw
 * statistics, memory, CPU and GPU use, jank counts and battery state. build() is the only caller
 * of the private constructor, which copies 22 values from Builder. The other twelve fields,
 * renderMode through batteryInfo, stay at 0 or null until the void setters or direct field writes
 * fill them. The public no-arg constructor leaves all fields at their defaults, so objects made
 * that way depend entirely on those setters. toString renders every field as name=value pairs.
 */
package com.tencent.luggage.wxa.report;

public class RuntimeQualityEvent {
    public int fps;
    public float fpsVariant;
    /**
     * Null, not INVALID, when neither Builder nor mainCanvasType(...) sets it; toString then
     * prints mainCanvasType=null.
     */
    public CanvasInfo.CanvasType mainCanvasType;

    public int triangles;
    public int drawCalls;
    public int vertex;

    public int nativeMemoryMB;
    public int dalvikMemoryMB;
    public int memoryMB;
    public int memoryMBDiff;

    public int runtimeDurationMs;
    public int runtimeCount;

    public int cpu;

    public int useCommandBuffer;

    public int fpsEx;
    public int graphicsMemory;
    public int cmdPoolType;
    public int fpsLagCount;
    public int fpsLowCount;

    public int jank;
    public int bigJank;
    public int stutter;

    public int renderMode;
    /**
     * The three String fields start null, and toString wraps them in quotes, so an unset one
     * appears as instanceId='null' rather than as an empty value.
     */
    public String instanceId;
    public String networkType;
    public String extraInfo;

    public int sceneId;
    public int availableMemory;
    public int gpuMemory;
    public int gpuUtilizationDevice;
    public int cpuUtilizationDevice;
    public int cpuUtilization;
    public int batteryLevel;
    public int batteryInfo;

    /**
     * These setters return void, unlike Builder's, so they cannot be chained. Some of them, such
     * as fps and jank, also cover Builder fields, so a built value can be overwritten later.
     */
    public void renderMode(final int renderMode) {this.renderMode = renderMode;}
    public void sceneId(final int sceneId) {this.sceneId = sceneId;}
    public void instanceId(final String instanceId) {this.instanceId = instanceId;}
    public void availableMemory(final int availableMemory) {this.availableMemory = availableMemory;}
    public void gpuMemory(final int gpuMemory) {this.gpuMemory = gpuMemory;}
    public void gpuUtilizationDevice(final int gpuUtilizationDevice) {this.gpuUtilizationDevice = gpuUtilizationDevice;}
    public void cpuUtilizationDevice(final int cpuUtilizationDevice) {this.cpuUtilizationDevice = cpuUtilizationDevice;}
    public void cpuUtilization(final int cpuUtilization) {this.cpuUtilization = cpuUtilization;}
    public void batteryLevel(final int batteryLevel) {this.batteryLevel = batteryLevel;}
    public void batteryInfo(final int batteryInfo) {this.batteryInfo = batteryInfo;}
    public void fps(final int fps) {this.fps = fps;}
    public void mainCanvasType(final CanvasInfo.CanvasType canvasType) { this.mainCanvasType = canvasType;}
    public void memoryMB(final int memoryMB) { this.memoryMB = memoryMB;}
    public void memoryMBDiff(final int memoryMBDiff) { this.memoryMBDiff = memoryMBDiff;}
    public void runtimeDurationMs(final int runtimeDurationMs) { this.runtimeDurationMs = runtimeDurationMs;}
    public void fpsEx(final int fpsEx) { this.fpsEx = fpsEx;}
    public void jank(final int jank) { this.jank = jank;}
    public void bigJank(final int bigJank) { this.bigJank = bigJank;}
    public void stutter(final int stutter) { this.stutter = stutter;}

    public void networkType(final String networkType) {this.networkType = networkType;}
    public void extraInfo(final String extraInfo) {this.extraInfo = extraInfo;}

    /**
     * Copies exactly the fields Builder holds; renderMode, instanceId, networkType, extraInfo and
     * the device and battery fields have no Builder counterpart and stay at 0 or null here.
     */
    private RuntimeQualityEvent(Builder builder) {
        this.fps = builder.fps;
        this.fpsVariant = builder.fpsVariant;
        this.mainCanvasType = builder.mainCanvasType;
        this.triangles = builder.triangles;
        this.drawCalls = builder.drawCalls;
        this.vertex = builder.vertex;
        this.nativeMemoryMB = builder.nativeMemoryMB;
        this.dalvikMemoryMB = builder.dalvikMemoryMB;
        this.memoryMB = builder.memoryMB;
        this.memoryMBDiff = builder.memoryMBDiff;
        this.runtimeDurationMs = builder.runtimeDurationMs;
        this.runtimeCount = builder.runtimeCount;
        this.cpu = builder.cpu;
        this.useCommandBuffer = builder.useCommandBuffer;
        this.fpsEx = builder.fpsEx;
        this.graphicsMemory = builder.graphicsMemory;
        this.cmdPoolType = builder.cmdPoolType;
        this.fpsLagCount = builder.fpsLagCount;
        this.fpsLowCount = builder.fpsLowCount;
        this.jank = builder.jank;
        this.bigJank = builder.bigJank;
        this.stutter = builder.stutter;
    }

    /**
     * Leaves every numeric field at 0 and every reference at null, for callers that fill the event
     * through its setters or public fields.
     */
    public RuntimeQualityEvent() {
    }

    /**
     * Lists all 34 fields in declaration order; the blank lines between the concatenated pieces
     * are only source layout. fpsVariant is a float, so an unset value prints as 0.0 while the int
     * fields print 0.
     */
    @Override
    public String toString() {
        return "RuntimeQualityEvent{" +
                "fps=" + fps +
                ", fpsVariant=" + fpsVariant +
                ", mainCanvasType=" + mainCanvasType +
                ", triangles=" + triangles +
                ", drawCalls=" + drawCalls +
                ", vertex=" + vertex +
                ", nativeMemoryMB=" + nativeMemoryMB +
                ", dalvikMemoryMB=" + dalvikMemoryMB +
                ", memoryMB=" + memoryMB +
                ", memoryMBDiff=" + memoryMBDiff +
                ", runtimeDurationMs=" + runtimeDurationMs +

                ", runtimeCount=" + runtimeCount +
                ", cpu=" + cpu +

                ", useCommandBuffer=" + useCommandBuffer +

                ", fpsEx=" + fpsEx +
                ", graphicsMemory=" + graphicsMemory +
                ", cmdPoolType=" + cmdPoolType +
                ", fpsLagCount=" + fpsLagCount +
                ", fpsLowCount=" + fpsLowCount +

                ", jank=" + jank +
                ", bigJank=" + bigJank +
                ", stutter=" + stutter +

                ", renderMode=" + renderMode +
                ", instanceId='" + instanceId + '\'' +
                ", networkType='" + networkType + '\'' +
                ", extraInfo='" + extraInfo  + '\'' +

                ", sceneId=" + sceneId +
                ", availableMemory=" + availableMemory +
                ", gpuMemory=" + gpuMemory +
                ", gpuUtilizationDevice=" + gpuUtilizationDevice +
                ", cpuUtilizationDevice=" + cpuUtilizationDevice +
                ", cpuUtilization=" + cpuUtilization +
                ", batteryLevel=" + batteryLevel +
                ", batteryInfo=" + batteryInfo +

                '}';
    }

    /**
     * Mutable staging area that can be reused: each setter overwrites one value and returns the
     * same Builder, and nothing is checked, so negative or out-of-range numbers pass straight into
     * the event.
     */
    public static final class Builder {
        /**
         * Mirrors the first 22 event fields one for one; a field added here also needs a copy line
         * in the private constructor, or build() will drop it.
         */
        private int fps;
        private float fpsVariant;
        private CanvasInfo.CanvasType mainCanvasType;
        private int triangles;
        private int drawCalls;
        private int vertex;
        private int nativeMemoryMB;
        private int dalvikMemoryMB;
        private int memoryMB;
        private int memoryMBDiff;
        private int runtimeDurationMs;
        private int runtimeCount;
        private int cpu;
        private int useCommandBuffer;
        private int fpsEx;
        private int graphicsMemory;
        private int cmdPoolType;
        private int fpsLagCount;
        private int fpsLowCount;
        private int jank;
        private int bigJank;
        private int stutter;

        public Builder() {
        }

        public Builder fps(int val) {
            fps = val;
            return this;
        }

        public Builder fpsVariant(float val) {
            fpsVariant = val;
            return this;
        }

        /**
         * Accepts null, which build() copies into the event unchanged.
         */
        public Builder mainCanvasType(CanvasInfo.CanvasType val) {
            mainCanvasType = val;
            return this;
        }

        public Builder triangles(int val) {
            triangles = val;
            return this;
        }

        public Builder drawCalls(int val) {
            drawCalls = val;
            return this;
        }

        public Builder vertex(int val) {
            vertex = val;
            return this;
        }

        public Builder nativeMemoryMB(int val) {
            nativeMemoryMB = val;
            return this;
        }

        public Builder dalvikMemoryMB(int val) {
            dalvikMemoryMB = val;
            return this;
        }

        public Builder memoryMB(int val) {
            memoryMB = val;
            return this;
        }

        public Builder memoryMBDiff(int val) {
            memoryMBDiff = val;
            return this;
        }

        public Builder runtimeDurationMs(int val) {
            runtimeDurationMs = val;
            return this;
        }


        public Builder runtimeCount(int val) {
            runtimeCount = val;
            return this;
        }

        public Builder cpu(int val) {
            cpu = val;
            return this;
        }


        public Builder useCommandBuffer(int val) {
            useCommandBuffer = val;
            return this;
        }

        public Builder fpsEx(int val) {
            fpsEx = val;
            return this;
        }

        public Builder graphicsMemory(int val) {
            graphicsMemory = val;
            return this;
        }

        public Builder cmdPoolType(int val) {
            cmdPoolType = val;
            return this;
        }

        public Builder fpsLagCount(int val) {
            fpsLagCount = val;
            return this;
        }

        public Builder fpsLowCount(int val) {
            fpsLowCount = val;
            return this;
        }

        public Builder jank(int val) {
            jank = val;
            return this;
        }

        public Builder bigJank(int val) {
            bigJank = val;
            return this;
        }

        public Builder stutter(int val) {
            stutter = val;
            return this;
        }

        /**
         * Each call creates a new event from the builder's current values, so one builder can
         * produce several events. Later builder changes do not alter events already built, because
         * every copied value is a primitive or an enum constant.
         */
        public RuntimeQualityEvent build() {
            return new RuntimeQualityEvent(this);
        }
    }
}

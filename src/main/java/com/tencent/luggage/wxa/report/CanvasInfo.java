/*
 * Records which canvas kind is in use; INVALID until set, volatile so writes on one thread are
 * seen by readers on others.
 */
package com.tencent.luggage.wxa.report;

public class CanvasInfo {

    public enum CanvasType {
        INVALID, _2D, WEBGL, WEBGL2, GFX
    }

    public volatile CanvasType canvasType = CanvasType.INVALID;
}

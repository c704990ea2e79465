package com.tencent.qqmusic.mediaplayer;

/**
 * Gain curve of a fade.
 */
public enum CrossFadeModulatorType {
    MODULATOR_TYPE_LINEAR,
    MODULATOR_TYPE_HAN_NING
}

package com.qq.e.tan.config;

import com.qq.e.tan.mediation2.MediationConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A config answer: its raw text, and the mediation configs parsed from it.
 */
public final class ConfigData {
    public final String content;
    public final List<MediationConfig> adnConfigs = new ArrayList<>();

    public ConfigData(String content) {
        this.content = content;
    }
}

package com.qq.e.tan.config;

/**
 * Holds the single config manager of the process.
 */
public abstract class ConstantsHolder {

    public static final ConfigManager configManager = new ConfigManager();
}

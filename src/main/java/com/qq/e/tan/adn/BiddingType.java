package com.qq.e.tan.adn;

/**
 * BiddingType 枚举 - 竞价类型定义
 */
public enum BiddingType {
    UNKNOWN("UNKNOWN"),
    WATERFALL("WATERFALL"),
    C2S("C2S"),                               // Client to Server 模式，即客户端竞价
    S2S("S2S"),                               // Server to Server 模式，即服务端竞价
    /**
     * The wire value "UNIFIEDPRICING" differs from the constant name, so serialize via value, not
     * name().
     */
    SEMI_AUTO("UNIFIEDPRICING");              // 半自动模式，即统一底价模式

    public final String value;

    BiddingType(String value) {
        this.value = value;
    }
}

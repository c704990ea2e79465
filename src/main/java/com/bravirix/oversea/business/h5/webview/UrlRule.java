/*
 * Holds one navigation rule: a full-match regex, a handling type, and a template with an {env}
 * placeholder.
 */
package com.bravirix.oversea.business.h5.webview;

public final class UrlRule {
    /**
     * 处理类型
     */
    public String type;
    /**
     * 拦截规则
     */
    public String pattern;
    /**
     * url拼接
     */
    public String template;

}

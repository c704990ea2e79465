package com.qq.e.tan.interfaces;

/**
 * 竞胜竞败上报接口
 */
public interface INoticeUrlProvider {

    /**
     * 底层接口实现具体类相对于SDK包名的相对路径
     */
    String NOTICE_IMPL_RELATIVE_PATH = ".util.NoticeUrlProviderImpl";

    /**
     * 获取竞败上报的url
     */
    String getAssembledLossNoticeUrl(String bidNotice, String token);

    /**
     * 获取竞胜上报url
     */
    String getAssembledWinNoticeUrl(String bidNotice, String token);

    /**
     * 获取impurl
     */
    String getAssembledImpNoticeUrl(String bidNotice, String token);
}

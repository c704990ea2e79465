/*
 * Holds an ad network's name with the class names of its initializer and helper. The two-argument
 * constructor takes the name first and uses its one class name for both class fields.
 */
package com.qq.e.tan.adapters;

public final class AdnInfo {

    public final String initializerClass;
    public final String helperClass;
    public final String adapterName;

    public AdnInfo(String s, String s1) {
        initializerClass = s1;
        adapterName = s;
        helperClass = s1;
    }

    public AdnInfo() {
        initializerClass = "com.qq.e.tan.adapter.meta.util.AdnInitializer";
        adapterName = "Meta";
        helperClass = "com.qq.e.tan.adapter.meta.util.AudienceNetworkInitializeHelper";
    }
}

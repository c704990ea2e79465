package com.qq.e.tan.crash;

import java.lang.ref.WeakReference;

public abstract class CrashHandlerHolder {
    public static volatile WeakReference<CrashHandler> handlerRef;
}

package com.qq.e.tan.adapter.inmobi;

/**
 * InMobi 适配器的资源类
 */
public final class R {

  /**
   * 私有构造函数，防止实例化
   */
  private R() {}


}

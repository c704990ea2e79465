package com.qq.e.tan.adapter.vungle;

public final class R {

  private R() {
  }
}

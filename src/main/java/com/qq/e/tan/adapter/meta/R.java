package com.qq.e.tan.adapter.meta;

public final class R {

  private R() {
  }
}

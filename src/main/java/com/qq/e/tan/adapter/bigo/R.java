package com.qq.e.tan.adapter.bigo;

public final class R {

  private R() {
    // Prevent instantiation
  }
}

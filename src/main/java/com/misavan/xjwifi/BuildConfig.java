package com.misavan.xjwifi;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}

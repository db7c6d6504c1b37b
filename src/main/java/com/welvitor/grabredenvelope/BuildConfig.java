package com.welvitor.grabredenvelope;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

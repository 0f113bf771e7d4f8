package com.meltatia.bomm;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

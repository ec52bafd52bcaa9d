package com.briladex.pet7;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}

package com.renlavex.babyworks;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}

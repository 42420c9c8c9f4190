package com.weldefen.dragonattack.beta;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

package com.prilano.BigBoss;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Prefixed with the same value as BuildConfig.APPLICATION_ID.
   */
  public static final class permission {
    public static final String MAPS_RECEIVE="com.prilano.BigBoss.permission.MAPS_RECEIVE";
  }
}

package com.velsanor.nextgen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * These constants mirror permissions declared in the app manifest and change only when that
   * manifest does.
   */
  public static final class permission {
    /**
     * The permission name for reading from the content provider
     */
    public static final String READ_PROVIDER = "com.velsanor.nextgen.READ_PROVIDER";

    public static final String RECEIVE_ADM_MESSAGE = "com.velsanor.nextgen.permission.RECEIVE_ADM_MESSAGE";

    /**
     * The permission name for writing to the content provider
     */
    public static final String WRITE_PROVIDER = "com.velsanor.nextgen.WRITE_PROVIDER";
  }
}

/*
 * Permission name strings the app refers to, grouped under the permission class.
 */
package com.lanrivio.slap;

public final class Manifest {

  public static final class permission {

    public static final String C2D_MESSAGE = "com.lanrivio.slap.permission.C2D_MESSAGE";

    public static final String REBOOT = "android.permission.REBOOT";
  }
}

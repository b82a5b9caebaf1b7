/*
 * Holds one permission name as a compile-time string constant.
 */
package com.prirero.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.prirero.megme15.permission.C2D_MESSAGE";
  }
}

/*
 * Holds a custom permission name as a string constant.
 */
package com.fenledex.vpn;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.vpn.green.permission.C2D_MESSAGE";
  }
}

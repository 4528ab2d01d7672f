/*
 * Declares the app's custom permission name strings as constants, grouped under a nested
 * permission class.
 */
package com.welvazo.baseilertu;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.welvazo.pmilu.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.welvazo.pmilu.permission.MAPS_RECEIVE";
  }
}

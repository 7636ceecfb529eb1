/*
 * Declares this package's custom C2D_MESSAGE permission name as a constant.
 */
package com.dormefen.android.apps;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.eldelor.android.consumer.id.permission.C2D_MESSAGE";
  }
}

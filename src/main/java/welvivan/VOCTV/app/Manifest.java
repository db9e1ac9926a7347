/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package welvivan.VOCTV.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="welvivan.VOCTV.app.permission.C2D_MESSAGE";
  }
}

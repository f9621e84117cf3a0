/*
 * Declares the package's C2D_MESSAGE permission name as a string constant.
 */
package mob10.mobnr;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "mob10.mobnr.permission.C2D_MESSAGE";
  }
}

/*
 * Holds the C2D_MESSAGE permission name as a constant.
 */
package i2l.app.fandom;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "alimers.app.lefu.permission.C2D_MESSAGE";
  }
}

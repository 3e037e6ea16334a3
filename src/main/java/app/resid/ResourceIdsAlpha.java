/*
 * Three int constants with consecutive values, 0x7f060057 to 0x7f060059.
 */
package app.resid;

public final class ResourceIdsAlpha {

  public static final int resFirst = 0x7f060057;
  public static final int resSecond = 0x7f060058;
  public static final int resThird = 0x7f060059;
}

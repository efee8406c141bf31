/*
 * Mutable static strings describing the device and package; each reads "unknown" until assigned.
 */
package com.minobex.android.dotnote;

public final class DeviceInfo
{
  public static String packageVersion  = "unknown";
  public static String packageName  = "unknown";
  public static String phoneModel = "unknown";
  public static String androidVersion   = "unknown";
}

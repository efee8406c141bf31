package com.minobex.android.dotnote;

/**
 * Mutable global values that start as "unknown" until they are assigned.
 */
public final class DeviceInfo
{
  public static String deviceModel  = "unknown";
  public static String deviceBrand  = "unknown";
  public static String systemVersion = "unknown";
  public static String appVersion   = "unknown";
}

package com.nokia.mid.ui;

/**
 * A stand-in for Nokia's com.nokia.mid.ui.DeviceControl. MIDP reaches the backlight only through
 * the MIDlet's Display (flashBacklight), which a static call has no way to get, so the lights are
 * left as the device keeps them.
 */
public class DeviceControl
{
  public static void setLights(int num,int level)
  {
  }

  public static void flashLights(long duration)
  {
  }
}

// Stand-in for the Nokia UI API's DeviceControl (served by no registry): the phone's lights and
// vibrator are a device, so these calls do nothing.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void flashLights(long duration) {
    }

    public static void startVibra(int frequency, long duration) {
    }
}

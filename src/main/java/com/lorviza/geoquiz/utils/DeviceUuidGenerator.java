/*
 * Fetches the Firebase instance ID once, caches it in a static field, and returns that cached
 * value afterwards.
 */
package com.lorviza.geoquiz.utils;

import com.google.firebase.iid.FirebaseInstanceId;

public class DeviceUuidGenerator {
    private static String deviceuuid;

    public static String generate() {
        if (deviceuuid == null) {
            deviceuuid = FirebaseInstanceId.getInstance().getId();
        }
        return deviceuuid;
    }
}

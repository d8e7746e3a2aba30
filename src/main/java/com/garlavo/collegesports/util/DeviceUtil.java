/*
 * Reports whether the app runs as a phone or a tablet build. It reads an integer resource and
 * compares it with the two device constants defined here.
 */
package com.garlavo.collegesports.util;

import android.content.Context;

import com.garlavo.android.collegesports.wmu.free.R;

public class DeviceUtil extends com.garlavo.common.util.DeviceUtil {

    public static final int DEVICE_PHONE = 0;
    public static final int DEVICE_TABLET = 1;

    public static int getDeviceType(Context context) {
        return context.getResources().getInteger(R.integer.device_type);
    }

    public static boolean isPhone(Context context) {
        return getDeviceType(context) == DEVICE_PHONE;
    }


}

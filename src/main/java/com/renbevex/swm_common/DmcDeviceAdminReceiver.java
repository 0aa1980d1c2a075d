package com.renbevex.swm_common;

import android.app.admin.DeviceAdminReceiver;

/** The client's device-admin component (res/xml/dmc_device_admin.xml lists its policies). */
public class DmcDeviceAdminReceiver extends DeviceAdminReceiver {
}

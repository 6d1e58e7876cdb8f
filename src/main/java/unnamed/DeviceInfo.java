package unnamed;

/**
 * The kinds of device information that AppUtils.getDeviceInfo reports.
 */
public enum DeviceInfo {
    DEVICE_SYSTEM_VERSION, DEVICE_VERSION, DEVICE_LANGUAGE, DEVICE_TIME_ZONE, DEVICE_TOTAL_MEMORY,
    DEVICE_FREE_MEMORY, DEVICE_TYPE
}

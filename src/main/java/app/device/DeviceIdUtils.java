/*
 * Produces a device identifier and keeps it, with the build brand and model, in static fields that
 * getDeviceKey reads later. getLocalId keeps a non-empty caller-supplied id; otherwise it hashes
 * the GUID from GuidStore with a "NOIP" prefix, or, when none is available, the MD5 of a digit
 * string built from build property lengths.
 */
package app.device;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DeviceIdUtils {

    /**
     * Empty until storeDeviceInfo runs, so getDeviceKey returns "-" before getLocalId has been
     * called.
     */
    public static String deviceId = "";
    public static String brand = "";
    public static String model = "";

    /**
     * 获取设备标识符
     */
    public static String getDeviceKey() {
        return brand + "-" + model;
    }

    public static long getUsableDiskSpace() {
        // Reports bytes usable by this app on primary external storage, which can be less than the
        // free space.
        File path = Environment.getExternalStorageDirectory();
        long usableSpace = path.getUsableSpace();
        return usableSpace;
    }

    public static String getLocalId(Context context, String localId) {
        String model = android.os.Build.MODEL;
        String brand = android.os.Build.BRAND;
        Log.e("LocalID", "本地保存：" + localId);
        if ("".equals(localId) || localId == null) {

            String guid = null;
            try {
                // Any failure reading or creating the GUID falls through to the build-property id
                // instead of propagating.
                guid = GuidStore.getOrCreateGuid(context);
            } catch (Exception e) {
                e.printStackTrace();
                guid = "";
            }
            Log.e("LocalID", "本地獲取：" + guid);
            if (guid == null || "".equals(guid)) {
                //基于设备的md5串
                String devIDShort = "35" +
                        android.os.Build.BOARD.length() % 10 +
                        android.os.Build.BRAND.length() % 10 +
                        android.os.Build.DEVICE.length() % 10 +
                        android.os.Build.DISPLAY.length() % 10 +
                        android.os.Build.HOST.length() % 10 +
                        android.os.Build.ID.length() % 10 +
                        android.os.Build.MANUFACTURER.length() % 10 +
                        android.os.Build.MODEL.length() % 10 +
                        android.os.Build.PRODUCT.length() % 10 +
                        android.os.Build.TAGS.length() % 10 +
                        android.os.Build.TYPE.length() % 10 +
                        android.os.Build.USER.length() % 10; //14 位

                // Each build property adds its length modulo 10 as one digit after the fixed
                // prefix, so devices with identical build strings get the same id.
                localId = CryptoUtils.md5OfString(devIDShort);
            } else {

                localId = "NOIP" + CryptoUtils.md5OfString(guid);
            }
        }

        storeDeviceInfo(localId, brand, model);
        return localId;
    }

    /**
     * 存储设备信息
     */
    public static void storeDeviceInfo(String deviceId, String brand, String model) {
        DeviceIdUtils.brand = brand;
        DeviceIdUtils.model = model;
        DeviceIdUtils.deviceId = deviceId;
    }
}

/*
 * Gathers a snapshot of the device once, in the constructor: build and OS fields, screen size and
 * a density level, total memory from /proc/meminfo, data-partition size, telephony ids, cell and
 * operator codes, the connection type, the Wi-Fi MAC address and the app's own package and version
 * code. Stored preference values are read first through loadPreferences. getUuid reads them again
 * when the stored id is missing, so a value saved after construction can still be returned. The
 * memory, telephony, cell and version probes each sit in their own try block, so a failure there
 * leaves only that field null.
 */
package com.eltelin.lockmarket.sidebar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;

import com.eltelin.lockmarket.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 采集本机设备信息
 */
public final class DeviceInfo {

    private String manufacturer;

    private String model;

    private Integer sdkVersion;

    private Integer screenWidth;

    private Integer screenHeight;

    /**
     * Coarse density bucket from 0 to 3, set from DisplayMetrics.density in the constructor.
     */
    private Byte densityLevel;

    private Integer memoryMb;

    private Integer storageMb;

    private String imei;

    private String imsi;

    private String mcc;

    private String mnc;

    private Integer operatorCode;

    private Integer lac;

    private Integer cid;

    private String osVersion;

    private Integer mobileConnected;

    private String macAddress;

    private String packageName;

    private Integer versionCode;

    private Context context;

    private String uuid;

    private String defManufacturer;

    private String defPhoneType;

    private String defRemark;

    DeviceInfo(Context context) {
        this.context = context;
        loadPreferences(context);

        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        sdkVersion = Build.VERSION.SDK_INT;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Each threshold sits between two common densities: 0.75 gives level 0, 1.0 gives level 1,
        // 1.5 falls through to level 2 and 2.0 to level 3.
        if (metrics.density <= 0.75f) {
            densityLevel = (byte) 0;
        }
        else if (metrics.density <= 1.25f) {
            densityLevel = (byte) 1;
        }
        else if (metrics.density <= 1.75f) {
            densityLevel = (byte) 2;
        }
        else {
            densityLevel = (byte) 3;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line = reader.readLine();
            // A line such as "MemTotal: 2048000 kB" splits on runs of whitespace into label,
            // number and unit, so index 1 holds the kilobyte count; 2048000 / 1024 gives 2000 MB.
            String[] lines = line.split("\\s+");
            // first line is MemTotal in kB
            memoryMb = Integer.valueOf(lines[1]) / 1024;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Both values are longs, so the product is taken in long arithmetic before dividing;
        // 4096-byte blocks times 1,000,000 blocks is 4,096,000,000 bytes, past the int range, and
        // ends up as 3906 MB.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // in MB
        storageMb = (int) (blockSize * totalBlocks / 1024 / 1024);

        TelephonyManager tm;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            // A null id is replaced by a fixed filler string, so after this block succeeds imei
            // and imsi are never null.
            if (imei == null) {
                imei = "0123456789abcde";
            }
            imsi = tm.getSubscriberId();
            if (imsi == null) {
                imsi = "123456789abcdef";
            }
            Log.i("online.LocalInfo", "imei=" + imei + ", imsi=" + imsi);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            GsmCellLocation location = (GsmCellLocation) CellLocation.getEmpty();
            lac = location.getLac();
            cid = location.getCid();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Configuration cfg = context.getResources().getConfiguration();
        // The configuration holds mcc and mnc as ints; they are stored here as their decimal
        // strings.
        mcc = String.valueOf(cfg.mcc);
        mnc = String.valueOf(cfg.mnc);
        // Only mnc 1 and 3 get their own codes, 1 and 2; mnc 0, 2 and every other value map to 0.
        switch (cfg.mnc) {
        case 1:
            operatorCode = 1;
            break;
        case 3:
            operatorCode = 2;
            break;
        case 0:
        case 2:
            operatorCode = 0;
            break;
        default:
            operatorCode = 0;
        }

        osVersion = Build.VERSION.RELEASE;

        NetworkInfo networkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // Set to 1 only when there is an active network that is connected and of mobile type; a
        // Wi-Fi connection or no network gives 0.
        mobileConnected = networkInfo != null
                && networkInfo.isConnected()
                && networkInfo.getType()==ConnectivityManager.TYPE_MOBILE ? 1 : 0;

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // If the Wi-Fi service or its connection info is null, macAddress stays null.
        if (wm != null) {
            WifiInfo info = wm.getConnectionInfo();
            if (info != null) {
                macAddress = info.getMacAddress();
            }
        }

        packageName = context.getPackageName();
        // If the package lookup fails, versionCode stays null.
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored uuid from the "RunLog" preferences and three default strings from a second
     * preference file, each null when absent; mode 0 is Context.MODE_PRIVATE.
     */
    private void loadPreferences(Context context) {
        SharedPreferences logPreferences = context.getSharedPreferences(
                "RunLog", 0);
        uuid = logPreferences.getString("uuid", null);
        Logger.debug("SideMenu", "uuid=" + logPreferences.getString("uuid", null));

        SharedPreferences prefs = context.getSharedPreferences("yl_plant_unlock_config", 0);
        this.defManufacturer = prefs.getString("ylDefManufacturer", null);
        this.defPhoneType = prefs.getString("ylDefPhoneType", null);
        this.defRemark = prefs.getString("ylDefRemark", null);
    }

    public String getUuid() {
        // A null or empty uuid triggers a fresh read of both preference files, which also
        // refreshes the three default strings; the result can still be null.
        if (uuid == null || uuid.equalsIgnoreCase("")) {
            // 未读取到时重新读取配置
            loadPreferences(context);
        }
        return uuid;
    }

    public String getDefManufacturer() {
        return this.defManufacturer;
    }

    public String getDefPhoneType() {
        return this.defPhoneType;
    }

    public String getDefRemark() {
        return this.defRemark;
    }
}

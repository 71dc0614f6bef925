/*
 * Gathers the app's storage paths, all built from the external storage directory once when the
 * class is loaded. Alongside them are helpers that create the needed directories, build file names
 * under the sidebar folders, check for an active network and show a reusable toast. The ensure
 * methods only create directories that do not yet exist, so they can be called repeatedly.
 */
package com.eltelin.lockmarket.sidebar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public final class FilePaths {
    /**
     * Every other constant except configDir is built on this root, and each directory constant
     * ends in a slash so the helpers can append a bare name.
     */
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltelinUnlockdownload/";
    public static final String wallpaperPath = rootDir + "locker_wallpaper";
    public static final String sharedImagePath = rootDir + "shared.png";
    public static final String iconDir = rootDir + "Icon/";
    public static final String listDir = rootDir + "List/";
    public static final String apkDir = rootDir + "Apk/";
    public static final String tagsPath = listDir + "tags";
    public static final String cyclePath = listDir + "cycle";
    public static final String typePath = listDir + "type";

    public static final String sidebarDir = rootDir + "sidebar/";
    /**
     * A hidden folder directly under external storage, outside rootDir.
     */
    public static final String configDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/.eltelin.unlock/";
    public static final String sidebarListDir = sidebarDir + "List/";
    public static final String sidebarIconDir = sidebarDir + "Icon/";
    public static final String sidebarApkDir = sidebarDir + "Apk/";

    public static final void ensureApkDir() {
        // The root is created first, though mkdirs on apkDir would also create any missing parent.
        File rootFileFold = new File(rootDir);
        if (rootFileFold.exists() == false) {
            rootFileFold.mkdirs();
        }
        File apkFileFold = new File(apkDir);
        if (apkFileFold.exists() == false) {
            apkFileFold.mkdirs();
        }
    }

    public static final void ensureSidebarDirs() {
        File rootFileFold = new File(rootDir);
        if (rootFileFold.exists() == false) {
            rootFileFold.mkdirs();
        }
        File sidebarFileFold = new File(sidebarDir);
        if (sidebarFileFold.exists() == false) {
            sidebarFileFold.mkdirs();
        }
        File sidebarListFileFold = new File(sidebarListDir);
        if (sidebarListFileFold.exists() == false) {
            sidebarListFileFold.mkdirs();
        }
        File sidebarIconFileFold = new File(sidebarIconDir);
        if (sidebarIconFileFold.exists() == false) {
            sidebarIconFileFold.mkdirs();
        }
        File sidebarApkFileFold = new File(sidebarApkDir);
        if (sidebarApkFileFold.exists() == false) {
            sidebarApkFileFold.mkdirs();
        }
    }
    
    /**
     * 检查网络是否可用，可用返回true
     */    
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no connectivity service or no active network. Otherwise it
        // returns the active network's isAvailable flag, not whether that network is connected.
        if (connectivity == null) {

            return false;

        } else {

            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    public static final String sidebarListFile(String rawName) {
        return sidebarListDir + rawName;
    }

    public static final String sidebarIconFile(String rawName) {
        return sidebarIconDir + rawName;
    }
    
    public static final String sidebarApkFile(String rawName) {
        // Adds the ".apk" extension itself, so callers pass a bare name: "foo" becomes
        // sidebarApkDir + "foo.apk".
        return sidebarApkDir + rawName + ".apk";
    }

    public static final String getLockmarketApkPath() {
        return apkDir + "lockmarket" + ".apk";
    }

    public static Toast showToast(Toast toast, Context context, int resourceId) {
        // Reuses the given Toast by changing its text. A caller that keeps the returned Toast and
        // passes it back gets one toast updated in place rather than a new one per call, and
        // passes null the first time.
        if (toast == null) {
            toast = Toast.makeText(context, resourceId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resourceId);
        }

        toast.show();
        return toast;
    }
}

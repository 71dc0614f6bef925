/*
 * Talks to a remote sidebar service to fetch an item list and per-item details, caches both as
 * serialized arrays in files, and downloads files such as icons to disk with resume from a partial
 * temp file. Progress and errors go to a Handler kept in a static field, so whichever instance was
 * built last decides where messages go. The constructor must run before any other call, because it
 * fills the static device info that even the static detail request uses. A private preferences
 * file holds the last request time, the server-given interval and the last-modified stamp;
 * shouldRequest reads them and requestSideBarList writes them. readList decodes the files that
 * saveList writes.
 */
package com.eltelin.lockmarket.sidebar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.desktop.bean.SideBarItemInfo;
import com.desktop.request.SideBarDetailRequest;
import com.desktop.request.SideBarListRequest;
import com.desktop.response.SideBarDetailResponse;
import com.desktop.response.SideBarListResponse;
import com.kyo.codec.HttpUtil;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ServerAddress;
import com.eltelin.sidemenu.SideMenuItemDetailBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SideBarDownloader {

    /**
     * Shared by every instance and by the static methods; set by each constructor and cleared by
     * clearHandler, after which all messages are silently dropped.
     */
    private static Handler handler;
    /**
     * Built only once, by the first constructor call, from that call's context, and reused by all
     * later instances.
     */
    private static DeviceInfo deviceInfo; //取默认设备信息
    /**
     * Cache key for the list file, passed through FilePaths.sidebarListFile by saveList; readList
     * must be called with the same key to get the list back.
     */
    private final String cacheName = "sidebar";
    private Context context;
    private SharedPreferences prefs;

    public SideBarDownloader(Context context, Handler handler) {
        super();
        this.context = context;
        SideBarDownloader.handler = handler;
        this.prefs = this.context.getSharedPreferences("download",
                Context.MODE_PRIVATE);
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        // Cache directories are only prepared when external storage is mounted; if they are
        // missing, saveList and downloadByUrl fail later and report that through their own error
        // paths.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FilePaths.ensureSidebarDirs();
        }
    }

    /**
     * Stores a persistent flag in the same preferences file that holds the request timing.
     */
    public final void markMusicExists() {
        this.prefs.edit().putBoolean("yl_is_music_exists", true).apply();
    }

    /**
     * True on the first run or when no interval is stored; otherwise true once the stored interval
     * has passed. Example: lastTime 1000, interval 600, now 1500 gives false, while now 1600 gives
     * true.
     */
    public final boolean shouldRequest() {
        //第一次请求或者已过下次请求间隔时间
        long lastTime = this.prefs.getLong("yl_sidebar_last_request_time", 0L);
        long interval = this.prefs.getLong("yl_sidebar_interval_time", 0L);
        long now = System.currentTimeMillis();
        String logMessage = "------->lastTime=" + lastTime
                + ", now=" + now + ", requestInterval=" + interval;
        // lastTime > now forces a request when the stored time lies in the future, such as after
        // the device clock was set back.
        return (lastTime == 0) || (interval == 0) || (lastTime > now)
                || (lastTime + interval <= now);
    }

    /**
     * Called when the receiver goes away; sendMessage and the delayed completion message both
     * check for null, so later messages are just skipped.
     */
    public static void clearHandler() {
        handler = null;
    }

    //获取列表
    public final List<SideBarItemInfo> requestSideBarList() {

        // Returns the items only when the server answers 200 with a new or zero last-modified
        // stamp and a non-null item array. It returns null for an unchanged list, a bad response
        // or any exception, so callers cannot tell an unchanged list apart from a failure.
        try {
            SideBarListRequest sideBarListRequest = new SideBarListRequest();
            sideBarListRequest.setUuId(deviceInfo.getUuid());
            // Always sends zero here; the unchanged-list check is done locally against the stored
            // stamp instead.
            sideBarListRequest.setIfModifiedSince(0L);
            sideBarListRequest.setPackageName("com.eltelin.sidemenu");
            sideBarListRequest.setVersionCode(1100);
            sideBarListRequest.setYlDefManufacturer(deviceInfo.getDefManufacturer());
            sideBarListRequest.setYlDefPhoneType(deviceInfo.getDefPhoneType());
            sideBarListRequest.setYlDefRemark(deviceInfo.getDefRemark());
            Logger.debug("SideMenuDownload", "---------1111111111-------request=" + sideBarListRequest);

            // 请求网络
            SideBarListResponse response = HttpUtil.postData(
                    ServerAddress.resolve("http://api.sidebar.example:54104/desktop/sidebar_list"),
                    sideBarListRequest, SideBarListResponse.class);
            Logger.debug("SideMenuDownload", "---------222222222-------response=" + response);

            if (response == null) {
                Logger.error("SideMenuDownload", "getSidebarItemList, response == null");
            } else if (response.getResult() == 200) {
                Logger.debug("SideMenuDownload", "----------------response.result=" + response.getResult());
                // Stamp saved from the previous successful response, with 0 when none has been
                // stored yet.
                long lastTime = this.prefs.getLong("yl_last_time_sidebar", 0L);
                // A missing stamp becomes 0, and 0 never counts as unchanged, so a server that
                // sends no stamp causes a full refresh every time.
                long lastModified = response.getLastModified() == null ? 0
                        : response.getLastModified();
                long nextRequest = response.getNextRequest() == null ? 0
                        : response.getNextRequest();
                Logger.debug("SideMenuDownload", "getSidebarItemList, " + "lastTime:"
                        + lastTime + ", lastModified:" + lastModified);

                // 更新请求间隔时间
                this.prefs.edit().putLong("yl_sidebar_interval_time",
                        nextRequest).apply();

                // 如果lastTime与lastModified相同，且都不为0，则不更新
                if ((lastTime == lastModified) && (lastModified != 0)) {
                    // For an unchanged list only the request time moves forward, so shouldRequest
                    // waits another full interval and the cached file stays as it is.
                    this.prefs.edit().putLong("yl_sidebar_last_request_time", System.currentTimeMillis()).apply();
                    return null;
                }

                //记录lastModified,下次进行比较
                this.prefs.edit().putLong("yl_last_time_sidebar",
                        lastModified).apply();

                //获取列表项
                SideBarItemInfo[] itemArray = response.getItems();
                // When the items are null, the request time is not updated, so shouldRequest keeps
                // allowing requests.
                if (itemArray != null) {
                    //保存到文件
                    saveList(cacheName, itemArray);

                    //记录本次获取时间，用于下次检查
                    this.prefs
                            .edit()
                            .putLong("yl_sidebar_last_request_time",
                                    System.currentTimeMillis()).apply();
                    // Arrays.asList gives a fixed-size list backed by the array, so callers cannot
                    // add or remove items.
                    List<SideBarItemInfo> list = Arrays.asList(itemArray);
                    Logger.info("SideMenuDownload", "getSidebarItemList, list:" + list);
                    return list;
                }
            } else {
                Logger.error("SideMenuDownload", "getSidebarItemList, getResult:"
                        + response.getResult());
            }
        } catch (Exception e) {
            // Network failures, parse errors and a null deviceInfo (no instance built yet) all end
            // up here and lead to null.
            Logger.error("SideMenuDownload", "---getSidebarItemList---e:" + e);
        }

        Logger.error("SideMenuDownload", "getSidebarItemList, null");
        return null;
    }

    //获取详情
    public static SideMenuItemDetailBean requestSideBarDetail(SideBarItemInfo sideBarItemInfo) {

        // Static, but it relies on deviceInfo and handler set by a constructor. The argument must
        // be non-null, because getApkId is called before the try block and an exception there is
        // not caught.
        Logger.debug("SideMenuDownload", "---------getSideBarDetail-------begin");
        // A missing apk id is sent to the server as 0.
        int apkId = sideBarItemInfo.getApkId() == null ? 0 : sideBarItemInfo.getApkId();
        try {
            SideBarDetailRequest sideBarDetailRequest = new SideBarDetailRequest();
            sideBarDetailRequest.setUuId(deviceInfo.getUuid());
            sideBarDetailRequest.setApkId(apkId);

            // 请求网络
            SideBarDetailResponse response = HttpUtil.postData(
                    ServerAddress.resolve("http://api.sidebar.example:54104/desktop/sidebar_detail"),
                    sideBarDetailRequest, SideBarDetailResponse.class);
            Logger.debug("SideMenuDownload", "---------1111111111-------request=" + sideBarDetailRequest);

            if (response == null) {
                Logger.error("SideMenuDownload", "getSideBarDetail, response == null");
            } else if (response.getResult() == 200) {
                SideMenuItemDetailBean detail = new SideMenuItemDetailBean();
                detail.setDescription(response.getDescription());
                detail.setPictureUrl(response.getPictureUrl());
                detail.setIconUrl(response.getIconUrl());
                detail.setApkUrl(response.getApkUrl());
                // A missing size is stored as 0 so the bean never holds null.
                Long apkSize = response.getApkSize();
                if (apkSize == null) {
                    detail.setApkSize(0L);
                } else {
                    detail.setApkSize(apkSize);

                }

                // The cache key joins the name and the id, so name "Clock" with id 12 gives
                // "Clock12"; a null id becomes the text "null". The same key is stored in the
                // bean, so readList(detail.getCachePath()) returns a one-element list.
                String path = sideBarItemInfo.getName() + sideBarItemInfo.getApkId();
                detail.setCachePath(path);
                detail.setApkPackage(sideBarItemInfo.getApkPackage());
                Logger.info("SideMenuDownload", "getSideBarDetail----lina---detail:" + detail);

                //直接保存记录一下安装信息
                SideMenuItemDetailBean[] itemArray = new SideMenuItemDetailBean[1];
                itemArray[0] = detail;
                // The result of saving is ignored, so the detail is returned even when writing the
                // cache file fails.
                saveList(path, itemArray);

                return detail;
            } else {
                Logger.error("SideMenuDownload", "getSideBarDetail, getResult:"
                        + response.getResult());
            }
        } catch (Exception e) {
            Logger.error("SideMenuDownload", "---getSideBarDetail---e:" + e);
        }

        Logger.error("SideMenuDownload", "getSideBarDetail, null");
        return null;
    }

    //下载Icon
    public final synchronized boolean downloadIcon(String id, String urlAddr) {
        // Synchronized on the instance, so two icon downloads from the same downloader never run
        // at once. No target is passed on, so this download sends no progress or error messages.
        if ((id != null) && (urlAddr != null)) {
            boolean result = false;
            String path = FilePaths.sidebarIconFile(id);
            Logger.debug("SideMenuDownload", "---downloadIconByUrl---path:" + path);
            File file = new File(path);
            // downloadByUrl only renames the temp file to this path after a full-length download,
            // so an existing file here counts as complete.
            if (file.exists()) {
                Logger.debug("SideMenuDownload", "---downloadIconByUrl---file.exists");
                result = true;
            } else {
                // 不存在
                result = downloadByUrl(path, urlAddr, null);
            }
            return result;
        }
        Logger.error("SideMenuDownload", "---downloadIconByUrl---name:" + id
                + ", urlAddr:" + urlAddr);
        return false;
    }

    //按URL下载到文件
    public final boolean downloadByUrl(String fileName, String urlStr,
            Object target) {
        // Streams the response into fileName + ".tmp" and renames it to fileName only when the
        // byte count matches the content length. A shorter temp file from an earlier try is
        // resumed by skipping that many bytes of the new response and appending the rest. Example:
        // total 10000, temp 4000, so 4000 bytes are skipped, progress starts at 40 and 6000 bytes
        // are appended.
        Logger.debug("tomo", "---downloadByUrl---urlAddr:" + urlStr);
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File tmpFile = null;
        long totalLen = 0L;
        int progress = 0;
        try {
            boolean result = false;
            conn = (HttpURLConnection) new URL(ServerAddress.resolve(urlStr)).openConnection();
            if (conn != null) {
                Logger.debug("tomo", "---download----conn != null");
                // Only the connect timeout is set; reads can block for as long as the connection
                // stays open.
                conn.setConnectTimeout(5000);
                conn.connect();
                int respCode = conn.getResponseCode();
                if (respCode == HttpURLConnection.HTTP_OK) {
                    String tmpName = fileName + ".tmp";
                    tmpFile = new File(tmpName);
                    is = conn.getInputStream();
                    // getContentLength gives -1 when the server sends no length; the temp file is
                    // then never resumed, and progress stays negative so no progress messages are
                    // sent.
                    totalLen = conn.getContentLength();
                    Logger.debug("tomo", "---download---totalLength:" + totalLen);
                    // Sends message code 104 with value 100 before any bytes are read.
                    sendProgress(104, target, 100);

                    long skiped = 0L;
                    long fileLen = tmpFile.length();
                    boolean tmpExists = tmpFile.exists();
                    // 创建或填充文件
                    if (tmpExists) {
                        // A temp file that is empty, or as long as or longer than the content, is
                        // discarded and the download starts again from zero.
                        if ((fileLen > 0) && (fileLen < totalLen)) {
                            // 断点下载中
                            while (skiped < fileLen) {
                                // 显示跳过进度
                                int curProgress = (int) ((100L * skiped) / totalLen);
                                // Progress is throttled: a message is sent only when progress
                                // rises by more than 5 points, so from 0 the next message comes at
                                // 6 or more.
                                if (curProgress > (5 + progress)) {
                                    sendProgress(105, target, curProgress);
                                    progress = curProgress;
                                }
                                long skipLen = fileLen - skiped;
                                // skip may return fewer bytes than asked, so the loop keeps going
                                // until the whole length of the temp file has been passed over.
                                skiped += is.skip(skipLen);
                            }
                            progress = (int) ((100L * skiped) / totalLen);
                            Logger.debug("SideMenuDownload", "skiped:" + skiped);
                        } else {
                            // 重新下载
                            tmpFile.delete();
                            tmpFile.createNewFile();
                            fileLen = 0L;
                        }
                    } else {
                        // 首次下载
                        tmpFile.createNewFile();
                    }
                    // Append mode keeps the bytes already in the temp file when resuming.
                    fos = new FileOutputStream(tmpFile, true);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while (true) {
                        len = is.read(buffer);
                        // Checked after every read: if the temp file has been deleted meanwhile,
                        // the download stops with code 102.
                        if (!tmpFile.exists()) {
                            sendMessage(102, target);
                            return false;
                        }
                        // read returns -1 at end of stream, which starts the completeness check.
                        if (len <= 0) {
                            Logger.debug("SideMenuDownload", "download end file.length:" + fileLen + " totalLength " + totalLen + "  file="
                                    + tmpFile.getName() + " len " + tmpFile.length());
                            // With no length from the server, whatever was read counts as
                            // complete, e.g. 3000 bytes read sets totalLen to 3000.
                            if (totalLen < 0) {
                                // 服务器未给出长度时，读到流结束即为全部
                                totalLen = fileLen;
                            }
                            // Both the counted bytes and the length on disk must match; the result
                            // of renameTo is not checked.
                            if (fileLen == totalLen && tmpFile.length() == totalLen) {
                                // 成功
                                tmpFile.renameTo(new File(fileName));
                                // Completion, code 106 with progress 0, is posted directly with a
                                // 500 ms delay instead of through sendMessage.
                                if (target != null) {
                                    ProgressMessage msg = new ProgressMessage(target, 0);
                                    Logger.debug("SideMenuDownload", "---sendMessage---what:" + 106 + ", obj:" + msg);
                                    Message message = new Message();
                                    message.what = 106;
                                    message.obj = msg;
                                    if (handler != null) {
                                        handler.sendMessageDelayed(message, 500L); //延迟500毫秒发送
                                    }
                                }
                                break;
                            }
                            // An oversized temp file is deleted so the next try starts fresh; a
                            // short one is kept so it can be resumed.
                            if (fileLen > totalLen) {
                                // 文件异常，超过长度时删除
                                tmpFile.delete();
                            }
                            // 未下载完整（连接提前断开等），报下载错误
                            sendMessage(108, target);
                            return false;
                        }

                        // fileLen is counted before the write, so reported progress already
                        // includes the chunk about to be written.
                        fileLen += len;
                        // 显示写入文件的进度
                        int curProgress = (int) ((100L * fileLen) / totalLen);
                        if (curProgress > (5 + progress)) {
                            sendProgress(105, target, curProgress);
                            progress = curProgress;
                        }
                        fos.write(buffer, 0, len);
                    }
                    // Reached only through the break after a successful rename.
                    result = true;
                } else {
                    // A non-200 status returns false without sending any message and leaves any
                    // temp file in place.
                    Logger.error("SideMenuDownload", "---download---respCode:" + respCode);
                    result = false;
                }
            } else {
                result = false;
            }
            return result;
        } catch (FileNotFoundException e) {
            // Raised when the temp or target path cannot be opened, for example when the directory
            // is missing; reported as code 102.
            Logger.error("tomo", "---downloadByUrl---e:" + e);
            sendMessage(102, target);
            return false;
        } catch (ConnectException e) {
            // Caught before IOException because ConnectException is a subclass of it; reported as
            // code 103.
            Logger.error("tomo", "---downloadByUrl---e:" + e);
            sendMessage(103, target);
            return false;
        } catch (IOException e) {
            // Code 107 is sent when free space is under twice the content length, otherwise 108.
            // Example: total 50 MB and 80 MB free gives 107. With an unknown length (-1) the check
            // is never true.
            if (tmpFile != null) {
                long leftSpace = tmpFile.getFreeSpace();
                if (leftSpace < 2 * totalLen) {
                    sendMessage(107, target);
                } else {
                    sendMessage(108, target);
                }
            } else {
                sendMessage(108, target);
            }

            return false;
        } finally {
            // Runs on every return path, including the early returns inside the read loop.
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing is sent when obj is null, so callers without a target get no messages. Error codes
     * carry the raw target, while progress codes carry a ProgressMessage.
     */
    private static void sendMessage(int what, Object obj) {
        Logger.debug("SideMenuDownload", "---sendMessage---what:" + what + ", obj:"
                + obj);
        if (obj != null) {
            Message message = new Message();
            message.what = what;
            message.obj = obj;
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Wraps the target and percentage so the receiver gets both through message.obj.
     */
    private void sendProgress(int what, Object target, int progress) {
        if (target != null) {
            ProgressMessage msg = new ProgressMessage(target, progress);
            sendMessage(what, msg);
        }
    }

    /**
     * Writes the whole array with Java serialization and overwrites the file named by
     * FilePaths.sidebarListFile. Elements must be Serializable; any failure is logged and gives
     * false.
     */
    private static <T> boolean saveList(String cachePath, T[] itemArray) {
        Logger.debug("SideMenuDownload", "---saveAppList---cachePath:" + cachePath);
        try {
            //转byte数组
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream objOs = new ObjectOutputStream(baos);
            objOs.writeObject(itemArray);

            byte[] byteArray = baos.toByteArray();
            Logger.debug("SideMenuDownload", "---saveAppList---byteArray:"
                    + byteArray);
            baos.close();
            objOs.close();

            // 保存到文件
            String fileName = FilePaths.sidebarListFile(cachePath);
            Logger.debug("SideMenuDownload", "---saveAppList---fileName:" + fileName);
            try (FileOutputStream fos = new FileOutputStream(fileName)) {
                fos.write(byteArray);
            }
            Logger.debug("SideMenuDownload", "---saveAppList---OK");
            return true;
        } catch (Exception e) {
            Logger.error("SideMenuDownload", "---saveAppList---e:" + e);
        }

        return false;
    }

    /**
     * Returns null when storage is not mounted, the file is missing, or reading or decoding fails.
     * The casts to T are unchecked, so asking for the wrong type only fails later, where an
     * element is used.
     */
    public static <T> ArrayList<T> readList(String cachePath) {
        Logger.debug("SideMenuDownload", "---readSidebarList---cachePath:" + cachePath);
        ArrayList<T> itemList = null;
        if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
            return itemList;
        }
        try {
            // 读取缓存(本地输入流)
            String fileName = FilePaths.sidebarListFile(cachePath);
            File file = new File(fileName);
            Logger.error("SideMenuDownload", "---readSidebarList---fileName:" + fileName);
            if (!file.exists()) {
                Logger.error("SideMenuDownload", "---readSidebarList---!file.exists");
                return itemList;
            }
            // The file length is cast to int, so the whole cache is read into a single buffer.
            byte[] byteArray = new byte[(int) file.length()];
            try (FileInputStream fis = new FileInputStream(file)) {
                @SuppressWarnings("unused")
                int read = fis.read(byteArray, 0, (int) file.length());
                Logger.debug("SideMenuDownload", "---readSidebarList---byteArray:"
                        + byteArray);
            }

            //byte to array
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteArray);
            ObjectInputStream objIn = new ObjectInputStream(byteIn);
            // Works for any stored reference array, such as SideBarItemInfo[] or
            // SideMenuItemDetailBean[], because such arrays can be cast to Object[].
            Object[] object = (Object[]) objIn.readObject();
            byteIn.close();
            objIn.close();

            Logger.debug("SideMenuDownload", "---readSidebarList---OK");
            if (object != null) {
                itemList = new ArrayList<T>();
                int length = object.length;
                for (int i = 0; i < length; i++) {
                    T t = (T) object[i];
                    itemList.add(t);
                }
            }
        } catch (Exception e) {
            Logger.debug("SideMenuDownload", "---readSidebarList---e:" + e);
        }

        return itemList;
    }

    /**
     * Inner class, so each instance also holds a reference to the downloader that created it. It
     * carries the caller's target together with a percentage, from 0 to 100 when the content
     * length is known.
     */
    public final class ProgressMessage {
        public Object target;
        public int progress;

        public ProgressMessage(Object target, int progress) {
            this.progress = progress;
            this.target = target;
        }
    }
}

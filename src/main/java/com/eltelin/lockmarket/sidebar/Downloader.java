/*
 * Downloads one package file over HTTP to a fixed local path and reports each stage to the
 * caller's Handler as Message codes; where a percentage applies, a Progress object carries it.
 * downloadApp skips the network when the final file already exists. Otherwise downloadFromUrl
 * writes to a ".tmp" file beside the final path and appends to any partial tmp file left by an
 * earlier attempt. It renames the file only when the received length matches the expected length.
 * Failures become status codes chosen by exception type, and the method then returns false.
 */
package com.eltelin.lockmarket.sidebar;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.eltelin.lockmarket.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Downloader {

    private Handler handler;

    public final class Progress {
        public int progress;
        Progress(int progress) {
            this.progress = progress;
        }
    }

    public Downloader(Handler handler) {
        this.handler = handler;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            FilePaths.ensureApkDir();
        }
    }

    /**
     * 下载锁屏市场安装包，已存在时直接通知下载完成
     */
    public final boolean downloadApp(final String urlAddr) {
        boolean result = false;
        // A null url returns false without posting any message.
        if (urlAddr != null) {
            String localFilePath = FilePaths.getLockmarketApkPath();
            if (new File(localFilePath).exists()) {
                // file existed (downloaded before), no need to download.
                sendProgress(106, 0);
                result = true;
            } else {
                Logger.debug("online.Download", "---downloadAppByUrl---" +
                        "path:" + localFilePath);
                result = downloadFromUrl(localFilePath, urlAddr);
            }
        }
        return result;
    }

    /**
     * Synchronized, so two calls on the same Downloader, which share one tmp path, run one after
     * the other instead of writing the same file together.
     */
    private synchronized boolean downloadFromUrl(final String localFilePath, final String fileUrl) {
        Logger.debug("online.Download", "---downloadByUrl---urlAddr:" + fileUrl);
        URL url;
        HttpURLConnection conn = null;
        InputStream inStream = null;
        FileOutputStream fos = null;
        File file = null;
        long totalLength = 0;
        try {
            url = new URL(fileUrl);
            conn = (HttpURLConnection) url.openConnection();
            if (conn == null) {
                return false;
            }
            conn.setConnectTimeout(5000);
            conn.connect();
            int respCode = conn.getResponseCode();
            if (respCode == HttpURLConnection.HTTP_OK) {
                String tmpFilePathName = localFilePath + ".tmp";
                file = new File(tmpFilePathName);
                int lastProgress = 0;
                inStream = conn.getInputStream();
                // getContentLength returns -1 when the server sends no length. Until the stream
                // ends, every percentage is then negative, so no 105 message goes out, and any
                // existing tmp file is recreated because its length is at least -1.
                totalLength = conn.getContentLength();
                Logger.debug("online.Download", "---download---" + "" + "totalLength:" + totalLength);

                sendProgress(104, 100);

                long fileLengthSoFor = file.length();
                if (file.exists()) {
                    Logger.debug("online.Download", "file=" + file.getAbsolutePath()
                            + "file.length:" + fileLengthSoFor);
                    if (fileLengthSoFor <= 0 || fileLengthSoFor >= totalLength) {
                        // 文件为空或长度不小于totalLength，删除后重新创建
                        file.delete();
                        file.createNewFile();
                        fileLengthSoFor = 0;
                    } else { // 0 < fileLengthSoFor < totalLength 大于0说明已经下过一部分了
                        // No byte range is requested, so the stream starts at byte 0; the bytes
                        // already saved are skipped in the stream and new data is appended after
                        // them. skip may return fewer bytes than asked, hence the loop.
                        long skiped = 0;
                        while (skiped < fileLengthSoFor) {
                            int progress = (int) (skiped * 100 / totalLength);
                            // A message goes out only when the percentage beats the last one sent
                            // by more than 5; for steady growth from 0, messages fall at 6, 12, 18
                            // and so on.
                            if (progress > lastProgress + 5) {
                                sendProgress(105, progress);
                                lastProgress = progress;
                            }
                            skiped += inStream.skip(fileLengthSoFor - skiped);
                        }
                        int progress = (int) (skiped * 100 / totalLength);
                        lastProgress = progress;
                        Logger.debug("online.Download", "skiped:" + skiped);
                    }
                } else {
                    file.createNewFile();
                }
                // Opened in append mode so new bytes land after any resumed part.
                fos = new FileOutputStream(file, true);
                byte[] buffer = new byte[1024];
                int readSize = 0;
                while((readSize = inStream.read(buffer)) > 0) {
                    fileLengthSoFor += readSize;
                    int progress = (int) (fileLengthSoFor * 100 / totalLength);
                    if (progress > lastProgress + 5) {
                        sendProgress(105, progress);
                        lastProgress = progress;
                    }
                    fos.write(buffer, 0, readSize);
                }
                if (totalLength < 0) {
                    // 服务器未给出长度时，读到流结束即为全部
                    totalLength = fileLengthSoFor;
                }

                // The counted bytes and the file's real length must both equal the expected size.
                // A 1,000-byte file resumed at 400 needs 600 more bytes read to reach 1,000 and be
                // renamed. The 106 message is posted 500 ms later with progress 0.
                if (fileLengthSoFor == totalLength && file.length() == totalLength) {
                    // 全部下载完成了
                    file.renameTo(new File(localFilePath));
                    Progress p = new Progress(0);
                    Logger.debug("online.Download", "---sendMessage---" + "what:"
                            + 106 + ", obj:" + p);
                    Message message = new Message();
                    message.what = 106;
                    message.obj = p;
                    handler.sendMessageDelayed(message, 500);
                    return true;
                }
                // An overrun deletes the tmp file. A short read keeps it, so the next call resumes
                // from its length. Both cases post 108.
                if (fileLengthSoFor > totalLength) {
                    // 下载长度超出总长度，删除文件
                    file.delete();
                }
                // 连接提前断开等：未下载完整，报下载错误
                sendStatus(108);
                return false;
            } else {
                Logger.error("online.Download", "---download---" +
                        "" + "respCode:" + respCode);
                sendStatus(108);
            }
        } catch (FileNotFoundException e) {
            // Caught ahead of the general IOException handler, whose type it extends, so this case
            // gets code 102 instead of reaching the storage check.
            Logger.error("online.Download", "---downloadByUrl---" + "" + "e:" + e);
            sendStatus(102);
        } catch (ConnectException e) {
            Logger.error("online.Download", "---downloadByUrl---" + "" + "e:" + e);
            // 网络错误
            sendStatus(103);
        } catch (IOException e) {
            Logger.error("online.Download", "---downloadByUrl---" + "" + "e:" + e);
            // file is still null when the failure came before the tmp File was made. Otherwise the
            // bytes written plus the free space are compared with the expected size: 3 MB written
            // and 2 MB free against 10 MB gives 107, and anything that would fit gives 108.
            if (file != null) {
                long currLength = file.length();
                long freeSpace = file.getFreeSpace();
                if (currLength + freeSpace < totalLength) {
                    // 存储空间不足
                    sendStatus(107);
                } else {
                    sendStatus(108);
                }
            } else {
                sendStatus(108);
            }
        } finally {
            // Runs on every exit, including the returns inside try, so the connection and both
            // streams are released each time.
            if (conn != null) {
                // 断开连接
                conn.disconnect();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Posts a bare code with no obj, unlike sendProgress.
     */
    private void sendStatus(int status) {
        Message message = new Message();
        message.what = status;
        handler.sendMessage(message);
    }

    /**
     * 发送进度信息
     */
    private void sendProgress(final int what, int progress) {
        Progress p = new Progress(progress);
        Logger.debug("online.Download", "---sendMessage---" + "what:" + what
                + ", obj:" + p);
        Message message = new Message();
        message.what = what;
        message.obj = p;
        handler.sendMessage(message);
    }
}

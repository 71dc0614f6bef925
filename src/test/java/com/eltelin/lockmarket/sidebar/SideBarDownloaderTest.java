/*
 * Runs the side-bar client and the market downloader against a local HTTP server that serves
 * stubs/data; setUp starts it and tearDown stops it. A Handler on the main looper records the what
 * of every message in order. Tests idle the looper before they compare that list, because the
 * messages are posted. External storage is marked mounted, so files go to the FilePaths locations.
 * serveOnce replaces the server with a socket that sends one raw response, to test broken bodies.
 */
package com.eltelin.lockmarket.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import com.desktop.bean.SideBarItemInfo;
import com.eltelin.sidemenu.SideMenuItemDetailBean;
import com.eltelin.standin.StandInServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** 侧边栏客户端：对替身服务器取列表、详情，下载图标和APK */
@RunWith(RobolectricTestRunner.class)
public class SideBarDownloaderTest {

    private StandInServer server;
    private final List<Integer> messages = new ArrayList<Integer>();
    private SideBarDownloader downloader;
    private Handler handler;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(Paths.get("stubs/data"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        // Only msg.what is recorded, so the tests compare message sequences and not their
        // contents.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        downloader = new SideBarDownloader(context, handler);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void listIsFetchedCachedAndNotRequestedBeforeItsInterval() {
        // No request time is stored yet, so a request is due. A successful fetch stores the time,
        // and after that no request is due.
        assertTrue(downloader.shouldRequest());
        List<SideBarItemInfo> list = downloader.requestSideBarList();
        assertEquals("com.example.reader", list.get(0).getApkPackage());
        // The fetched list is also written to a cache that readList reads back under the name
        // sidebar.
        List<SideBarItemInfo> cached = SideBarDownloader.readList("sidebar");
        assertEquals("Reader", cached.get(0).getName());
        assertFalse(downloader.shouldRequest());
    }

    @Test
    public void unchangedListReturnsNothingAndWaitsAnotherInterval() {
        downloader.requestSideBarList();
        // 间隔已过：再次请求，列表未变
        context.getSharedPreferences("download", 0).edit()
                .putLong("yl_sidebar_last_request_time", 1L).apply();
        assertTrue(downloader.shouldRequest());
        // An unchanged list returns null, yet the request time is still stored, so the next
        // request waits another interval.
        assertNull(downloader.requestSideBarList());
        assertFalse(downloader.shouldRequest());
    }

    @Test
    public void detailIsFetchedAndCached() {
        SideMenuItemDetailBean detail = SideBarDownloader.requestSideBarDetail(
                downloader.requestSideBarList().get(0));
        assertTrue(detail.getApkUrl().endsWith("/desktop/sidebar_apk/1.apk"));
        // The detail is cached under its own getCachePath and read back as a list.
        List<SideMenuItemDetailBean> cached = SideBarDownloader.readList(detail.getCachePath());
        assertEquals("com.example.reader", cached.get(0).getApkPackage());
    }

    @Test
    public void iconAndApkDownloadWithProgressMessages() throws Exception {
        SideMenuItemDetailBean detail = SideBarDownloader.requestSideBarDetail(
                downloader.requestSideBarList().get(0));
        // 上次留下的、比文件还长的临时文件：重新下载
        File icon = new File(FilePaths.sidebarIconFile("1"));
        icon.delete();
        // A leftover temp file longer than the real icon is written here. The download must start
        // over rather than append, so the icon ends with the expected length and not more than 100
        // bytes.
        FileOutputStream stale = new FileOutputStream(icon.getPath() + ".tmp");
        stale.write(new byte[100]);
        stale.close();
        assertTrue(downloader.downloadIcon("1", detail.getIconUrl()));
        assertEquals(67, icon.length());

        File apk = new File(FilePaths.sidebarApkFile(detail.getApkPackage()));
        apk.delete();
        assertTrue(downloader.downloadByUrl(apk.getPath(), detail.getApkUrl(), "reader"));
        // Half a second of looper time is run, so that messages posted with a delay are also
        // delivered before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList(104, 105, 106), messages);
        assertEquals(22, apk.length());
    }

    @Test
    public void unreachableServerSendsNetworkError() {
        // The address is read before the server stops, so the URL points at a port where nothing
        // listens. The only message is then a single 103.
        String address = server.address();
        server.stop();
        server = null;
        File apk = new File(FilePaths.sidebarApkFile("com.example.reader"));
        assertFalse(downloader.downloadByUrl(apk.getPath(), address + "/desktop/sidebar_apk/1.apk", "reader"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(103), messages);
    }

    /** 只回答一次的服务器：读完请求头，发出给定的响应后断开 */
    private String serveOnce(final String response) throws Exception {
        server.stop();
        server = null;
        // Port 0 takes a free port, the backlog of 1 allows one pending connection, and the socket
        // listens on loopback only.
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket s = socket; Socket client = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Request header lines are read up to the blank line that ends them, and only then
                // is the response written.
                while (!in.readLine().isEmpty()) { }
                // ISO-8859-1 maps each character of the response to one byte, so the body is
                // exactly the bytes written.
                client.getOutputStream().write(response.getBytes(StandardCharsets.ISO_8859_1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/1.apk";
    }

    @Test
    public void connectionClosedBeforeTheLengthIsADownloadError() throws Exception {
        File apk = new File(FilePaths.sidebarApkFile("com.example.reader"));
        apk.delete();
        // The temp file is removed so the download starts from zero, which leaves the three body
        // bytes as the only data received.
        new File(apk.getPath() + ".tmp").delete();
        // The header promises 10 bytes but only 3 arrive before the close. The download fails,
        // sends 104, 105 and then 108, and leaves no APK behind.
        String url = serveOnce("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc");
        assertFalse(downloader.downloadByUrl(apk.getPath(), url, "reader"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(104, 105, 108), messages);
        assertFalse(apk.exists());
    }

    @Test
    public void bodyWithoutContentLengthIsKeptWhole() throws Exception {
        File apk = new File(FilePaths.sidebarApkFile("com.example.reader"));
        apk.delete();
        // Without Content-Length, the close marks the end of the body. All 3 bytes are kept, and
        // the messages are 104 and 106 with no 105 in between.
        String url = serveOnce("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\nabc");
        assertTrue(downloader.downloadByUrl(apk.getPath(), url, "reader"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList(104, 106), messages);
        assertEquals(3, apk.length());
    }

    /** 锁屏市场的下载（Downloader）同样：连接提前断开是下载错误 */
    @Test
    public void marketDownloadClosedBeforeTheLengthIsADownloadError() throws Exception {
        new File(FilePaths.getLockmarketApkPath()).delete();
        // Both the APK and its temp file are removed, so the market download also starts from an
        // empty file.
        new File(FilePaths.getLockmarketApkPath() + ".tmp").delete();
        String url = serveOnce("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc");
        // The market Downloader gets the same short body and must send the same three messages as
        // the side-bar download.
        assertFalse(new Downloader(handler).downloadApp(url));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(104, 105, 108), messages);
        assertFalse(new File(FilePaths.getLockmarketApkPath()).exists());
    }
}

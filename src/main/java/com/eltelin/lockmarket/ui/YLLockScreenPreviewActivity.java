/*
 * Shows a preview of a lock-screen theme. It loads the theme resources of this app's own package,
 * parses the theme config, and builds one screen view class chosen by the config's locker type.
 * When the custom layout option is on, that view is wrapped in a LockContainerView, which is given
 * the shared messageHandler; the handler starts and stops the view and maps message codes to
 * onValueChanged codes. onValueChanged builds the matching intent (dialer, messaging, camera,
 * browser, music, contacts or a reader app), logs an analytics event, launches the intent and
 * finishes the activity. Theme state is shared through static fields in ResourceUtils and
 * LockerTargetView and through fields inherited from YLBaseLockActivity.
 */
package com.eltelin.lockmarket.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.eltelin.lockmarket.LockContainerView;
import com.eltelin.lockmarket.callback.ValueListener;
import com.eltelin.lockmarket.config.ConfigParser;
import com.eltelin.lockmarket.util.ActivityTimer;
import com.eltelin.lockmarket.util.LockConfig;
import com.eltelin.lockmarket.util.Logger;
import com.eltelin.lockmarket.util.ResourceUtils;
import com.eltelin.lockmarket.util.VibrateUtils;
import com.eltelin.lockmarket.screen.AllRangeScreen;
import com.eltelin.lockmarket.screen.BaseScreen;
import com.eltelin.lockmarket.screen.BothWayDragScreen;
import com.eltelin.lockmarket.screen.BothWayFoldScreen;
import com.eltelin.lockmarket.screen.BothWayRY3Screen;
import com.eltelin.lockmarket.screen.BothWayRainbowScreen;
import com.eltelin.lockmarket.screen.BothWayS5Screen;
import com.eltelin.lockmarket.screen.BothWayScreen;
import com.eltelin.lockmarket.screen.BothWayScreen2;
import com.eltelin.lockmarket.screen.CardDragScreen;
import com.eltelin.lockmarket.screen.LockScreenStyle100;
import com.eltelin.lockmarket.screen.LockScreenStyle1000;
import com.eltelin.lockmarket.screen.LockScreenStyle1001;
import com.eltelin.lockmarket.screen.LockScreenStyle1002;
import com.eltelin.lockmarket.screen.LockScreenStyle1100;
import com.eltelin.lockmarket.screen.LockScreenStyle1200;
import com.eltelin.lockmarket.screen.LockScreenStyle1400;
import com.eltelin.lockmarket.screen.LockScreenStyle101;
import com.eltelin.lockmarket.screen.LockScreenStyle107;
import com.eltelin.lockmarket.screen.LockScreenStyle108;
import com.eltelin.lockmarket.screen.LockScreenStyle109;
import com.eltelin.lockmarket.screen.LockScreenStyle300;
import com.eltelin.lockmarket.screen.LockScreenStyle303;
import com.eltelin.lockmarket.screen.LockScreenStyle400;
import com.eltelin.lockmarket.screen.LockScreenStyle600;
import com.eltelin.lockmarket.screen.LockScreenStyle800;
import com.eltelin.lockmarket.screen.OpenGLScreen;
import com.eltelin.lockmarket.screen.PowderBoxScreen;
import com.eltelin.lockmarket.screen.SagittariusScreen;
import com.eltelin.lockmarket.screen.SingleZipperScreen;
import com.eltelin.lockmarket.screen.TrackScreenLoader;
import com.eltelin.lockmarket.sidebar.FilePaths;
import com.eltelin.lockmarket.widget.LockerTargetView;
import com.eltelin.unlock.aoteman.independent.R;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class YLLockScreenPreviewActivity extends YLBaseLockActivity implements ValueListener
{
    /**
     * Checked for null in both onDestroy and onValueChanged; previewView is removed from it only
     * when it is non-null, and it is then reset to null so the view is not removed twice.
     */
    private WindowManager windowManager = null;
    /**
     * Root content view. It is a LockContainerView wrapping the screen when useCustomLayout is
     * true, otherwise the BaseScreen itself; it stays null when no theme could be built, and is
     * cleared by onValueChanged just before the activity finishes.
     */
    private View previewView = null;
    /**
     * Lock type read in onCreate after the content view is set, and handed back to
     * ResourceUtils.applyLockType when message 1 stops the view.
     */
    private int lockType = 0;
    private boolean isPreviewEnabled = true;
    /**
     * Read from LockConfig in onCreate. It decides whether the screen is wrapped in a
     * LockContainerView and whether the drag layer's menu is enabled.
     */
    private boolean useCustomLayout = true;
    private static int sCounter = 0;
    private final int startMode = 0, endMode = 1;
    /**
     * Receives messages on the main thread. Code 0 starts the lock view and code 1 stops it; codes
     * 100 and 201 to 206 are forwarded to onValueChanged, and any other code is ignored.
     */
    Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // The instanceof check makes this a no-op when previewView is a plain screen or
                // null, so a delayed start from onResume does nothing after onValueChanged has
                // cleared the view.
                case 0:
                {
                    if (previewView instanceof LockContainerView)
                    {
                        ((LockContainerView) previewView).getLockView().start();
                    }
                    break;
                }
                // Stops the wrapped lock view and then re-applies the lock type saved in onCreate.
                case 1:
                {
                    if (previewView!=null )
                    {
                        ((LockContainerView) previewView).getLockView().stop();
                        ResourceUtils.applyLockType(YLLockScreenPreviewActivity.this, lockType);
                    }
                    break;
                }
                // Message codes do not match value codes: 100 gives 0 (no launch), 201 gives 1
                // (dial), 202 gives 2 (messaging), 203 gives 4 (camera), 204 gives 3 (browser) and
                // 206 gives 7 (reader).
                case 100:
                {
                    onValueChanged(0);
                    break;
                }
                case 201:
                {
                    onValueChanged(1);
                    break;
                }
                case 202:
                {
                    onValueChanged(2);
                    break;
                }
                case 203:
                {
                    onValueChanged(4);
                    break;
                }
                case 204:
                {
                    // The URL travels in the message bundle under "url". It is stored in the
                    // static LockerTargetView.targetUrl because onValueChanged(3) reads it from
                    // there, so it must be set before that call.
                    Bundle bundle = msg.getData();
                    LockerTargetView.targetUrl = bundle.getString("url");
                    onValueChanged(3);
                    break;
                }
                case 206:
                {
                    onValueChanged(7);
                    break;
                }
                default:
                {

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both fields must hold this app's package before createLockView runs, because
        // createLockView loads the theme resources from ResourceUtils.lockPackage.
        themePackage = ResourceUtils.lockPackage = getPackageName();
        useCustomLayout = LockConfig.useCustomLayout(this);

        // With the custom layout on, the screen is wrapped and the container gets messageHandler;
        // either way the screen's drag layer menu follows the same flag, true here and false in
        // the else branch.
        if(useCustomLayout)
        {
            View lock = createLockView();
            if (lock != null)
            {
                previewView = new LockContainerView(this, lock, messageHandler);
                ((BaseScreen) lock).dragLayer.setMenuEnabled(useCustomLayout);
            }
        }else
        {
            previewView = createLockView();
            if (previewView != null)
                ((BaseScreen) previewView).dragLayer.setMenuEnabled(useCustomLayout);
        }
        // If no screen could be built (no theme resources, or a config that failed to parse), the
        // activity closes at once and never sets a content view.
        if (previewView == null)
            finish();
        else
        {
            setContentView(previewView);
            // lockType is read only on the success path, so message 1 always uses the value saved
            // for a displayed preview.
            lockType = ResourceUtils.getLockType(YLLockScreenPreviewActivity.this);

        }

    }


    /**
     * Back always finishes the preview and reports the key as consumed; every other key goes to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                finish();
                result = true;
                break;
            }
            default:
            {
                result = super.onKeyDown(keyCode, event);
            }
        }
        return result;
    }

    /**
     * Only detaches previewView when a window manager was recorded. The normal exit through
     * onValueChanged has already cleared both fields, so nothing is removed twice.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (windowManager != null)
        {
            windowManager.removeView(previewView);
            windowManager = null;
        }
    }

    /**
     * Returns null when the theme resources or their config cannot be loaded. Otherwise it returns
     * a BaseScreen subclass chosen by lockerType, for example 502 gives BothWayS5Screen and 1300
     * gives BothWayScreen2. Each screen receives this activity as its last argument. Before
     * returning, it also fills the inherited themeConfig and sliderViews fields.
     */
    private View createLockView()
    {
        View viewTmp = null;
        ConfigParser lockConfig = null;
        // Overwrites the static ResourceUtils.themeResources on every call, so other code reading
        // that field sees this preview's theme.
        ResourceUtils.themeResources = ResourceUtils.loadThemeResources(getPackageManager(), ResourceUtils.lockPackage);
        if (ResourceUtils.themeResources != null)
        {
            // Keeps the inherited themeResource field in step with the static copy, since every
            // constructor below receives the inherited one.
            themeResource = ResourceUtils.themeResources;
            lockConfig = ResourceUtils.parseTheme(ResourceUtils.themeResources, YLLockScreenPreviewActivity.this);
        }
        // Both must be set; when loading fails, lockConfig stays null and the switch is skipped,
        // so viewTmp stays null.
        if (lockConfig != null && themeResource != null)
        {
            // lockerType picks the screen class. Gaps such as 103, 302 or 700 fall to the default
            // branch.
            int infoType = lockConfig.getLockerInfo().lockerType;
            Logger.debug("YLLockScreenActivity", "ming---------------------------infoType=" + infoType);
            switch (infoType)
            {
                case 100:
                    viewTmp =
                            new LockScreenStyle100(this, lockConfig, themeResource, themePackage, lockOptions,
                                    this);
                    break;
                case 101:
                    viewTmp =
                            new LockScreenStyle101(this, lockConfig, themeResource, themePackage, lockOptions,
                                    this);
                    break;
                case 102:
                    viewTmp =
                            new TrackScreenLoader(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 104:
                    viewTmp =
                            new SagittariusScreen(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 105:
                    viewTmp = new PowderBoxScreen(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 106:
                    viewTmp =
                            new SingleZipperScreen(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 107:
                    viewTmp =
                            new LockScreenStyle107(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 108:
                    viewTmp =
                            new LockScreenStyle108(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 109:
                    viewTmp =
                            new LockScreenStyle109(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 110:
                    viewTmp = new BothWayRainbowScreen(this, lockConfig, themeResource, themePackage, lockOptions,
                            this);
                    break;
                case 111:
                    viewTmp = new BothWayScreen(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 200:
                    viewTmp =
                            new BothWayDragScreen(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 201:
                    viewTmp =
                            new BothWayFoldScreen(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 300:
                    viewTmp =
                            new LockScreenStyle300(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 301:
                    viewTmp = new CardDragScreen(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 303:
                    viewTmp =
                            new LockScreenStyle303(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 400:
                    viewTmp =
                            new LockScreenStyle400(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 500:
                    viewTmp = new AllRangeScreen(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 501:
                    viewTmp =
                            new BothWayRY3Screen(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 502:
                    viewTmp =
                            new BothWayS5Screen(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 600:
                    viewTmp =
                            new LockScreenStyle600(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 800:
                    viewTmp =
                            new LockScreenStyle800(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 900:
                    viewTmp = new OpenGLScreen(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 1000:
                    viewTmp =
                            new LockScreenStyle1000(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 1001:
                    viewTmp =
                            new LockScreenStyle1001(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 1002:
                    viewTmp =
                            new LockScreenStyle1002(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 1100:
                    viewTmp =
                            new LockScreenStyle1100(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 1200:
                    viewTmp =
                            new LockScreenStyle1200(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 1300:
                    viewTmp = new BothWayScreen2(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                case 1400:
                    viewTmp =
                            new LockScreenStyle1400(this, lockConfig, themeResource, themePackage, lockOptions, this);
                    break;
                default:
                    // Unknown style: reload the lock package and fall back to the all-range screen
                    themePackage = ResourceUtils.lockPackage;
                    // The package is saved before the reload, so the stored lock package matches
                    // the theme that the fallback screen is built from.
                    ResourceUtils.saveLockPackage(this, themePackage);
                    ResourceUtils.themeResources =
                            ResourceUtils.loadThemeResources(getPackageManager(), themePackage);
                    lockConfig =
                            ResourceUtils.parseTheme(ResourceUtils.themeResources, YLLockScreenPreviewActivity.this);
                    viewTmp =
                            new AllRangeScreen(this, lockConfig, ResourceUtils.themeResources,
                                    themePackage, lockOptions, this);
                    break;
            }

            // Every switch branch assigns viewTmp, so the cast to BaseScreen reaches a built
            // screen whenever this block runs.
            themeConfig = lockConfig;
            sliderViews = ((BaseScreen)viewTmp).getSliderViews();

        }
        return viewTmp;
    }


    /**
     * Values 0 to 7 choose a target: 0 and unknown values launch nothing, 1 dial, 2 messaging, 3
     * browser or URL, 4 camera, 5 music player, 6 contact picker, 7 reader app. Except for value 7
     * with the reader missing, every path logs an "unlock" event with the package and a "goto"
     * label, launches any intent that was built, clears the view fields and finishes the activity.
     */
    @Override
    public final void onValueChanged(int value)
    {
        Intent intent = null;
        HashMap<String, String> map = new HashMap<String, String>();
        // The "pkg" entry is always present. Each branch adds its own "goto" label before the
        // shared "unlock" event is sent.
        map.put("pkg", themePackage);
        switch (value)
        {
            // Value 0 only records a "normal" unlock; with a null intent nothing is started, but
            // the activity still finishes below.
            case 0:
            {
                map.put("goto", "normal");
                intent = null;
                break;
            }
            case 2:
            {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setType("vnd.android-dir/mms-sms");
                // NEW_TASK lets the target start in its own task, because this preview activity
                // finishes right after the launch; the same three flags are set on every launched
                // intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                map.put("goto", "sms");
                break;
            }
            case 1:
            {
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                map.put("goto", "call");
                break;
            }
            case 4:
            {
                intent = new Intent();
                intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                map.put("goto", "camera");
                break;
            }
            case 3:
            {
                String url = LockerTargetView.targetUrl;
                Logger.debug("YLLockScreenActivity", "leotest string = " + url);

                // A non-null URL opens with ACTION_VIEW and whatever app handles that URI; with no
                // URL, an explicit component for the stock browser is targeted instead.
                if (url != null)
                {
                    Uri uri = Uri.parse(url);
                    Logger.debug("YLLockScreenActivity", "leotest uri = " + uri);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                } else
                {
                    intent = new Intent();
                    intent.setComponent(new ComponentName("com.android.browser",
                            "com.android.browser.BrowserActivity"));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                map.put("goto", "browser");
                break;
            }
            case 5:
            {
                intent = new Intent();
                intent.setAction(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                map.put("goto", "mp3");
                break;
            }
            case 6:
            {
                intent = new Intent(Intent.ACTION_PICK);
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                map.put("goto", "contacts");
                break;
            }
            case 7:
            {
                HashMap<String, String> readerClickMap = new HashMap<String, String>();
                readerClickMap.put("package", ResourceUtils.lockPackage);
                MobclickAgent.onEvent(this, "reader_click", readerClickMap);

                // The reader app counts as installed only if getPackageInfo succeeds;
                // NameNotFoundException is swallowed and leaves packageInfo null, which leads to
                // the install dialog.
                PackageInfo packageInfo = null;
                try
                {
                    packageInfo =
                            getPackageManager().getPackageInfo(
                                    "com.eltelin.yunreader", 0);
                } catch (PackageManager.NameNotFoundException e)
                {
                }
                if (packageInfo != null)
                {
                    // The launch intent for the installed reader is used, with the same task flags
                    // as the other targets.
                    intent =
                            getPackageManager()
                                    .getLaunchIntentForPackage(
                                            "com.eltelin.yunreader");
                    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    map.put("goto", "reader");
                } else
                // 带安装的处理
                {
                    // The dialog can be closed only through its two buttons, because both
                    // back-cancel and outside-touch cancel are turned off.
                    final AlertDialog dialog =
                            new AlertDialog.Builder(YLLockScreenPreviewActivity.this)
                                    .create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // The window attributes and layout are set after show(). The width is 80% of
                    // the screen width, for example 1080 px gives 864 px.
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = (int) (ResourceUtils.getScreenWidth() * 0.8);
                    window.setAttributes(lp);
                    window.setContentView(R.layout.dialog_sidemenu_install_reader);
                    Button btnComfirm =
                            (Button) window
                                    .findViewById(R.id.dialog_sidemenu_install_btn_comfirm);
                    Button btnCancel =
                            (Button) window.findViewById(R.id.dialog_sidemenu_install_btn_cancel);
                    btnComfirm.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("package", ResourceUtils.lockPackage);
                            MobclickAgent.onEvent(YLLockScreenPreviewActivity.this,
                                    "reader_comfirm", map);

                            // Without a mounted SD card, the APK cannot be written, so a toast is
                            // shown and the dialog is closed without copying.
                            if (!VibrateUtils.isSdCardMounted())
                            {
                                Toast.makeText(YLLockScreenPreviewActivity.this,
                                        R.string.sdcarderror, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } else
                            {
                                File file = new File(FilePaths.configDir);
                                if (!file.exists())
                                    file.mkdirs();
                                // The APK is copied from assets every time, over any file already
                                // at this path, so only the app's own reader is installed.
                                String path = FilePaths.configDir + "reader.apk";
                                File apkFile = new File(path);
                                int result = 0;
                                InputStream is =
                                        VibrateUtils.openAsset(YLLockScreenPreviewActivity.this,
                                                "reader.apk");
                                // copyToFile's return code decides the branch below; the stream
                                // comes from the bundled "reader.apk" asset.
                                result = VibrateUtils.copyToFile(is, apkFile);
                                Logger.info("YLLockScreenActivity",
                                        "--------------------------result=" + result);
                                // A result of 0 means the copy succeeded. Any other
                                // result deletes the partial file and reports a lack of space.
                                if (result == 0)
                                {
                                    // Hands the copied file at path to VibrateUtils.installApk and
                                    // then logs the install click.
                                    VibrateUtils.installApk(YLLockScreenPreviewActivity.this, path);
                                    MobclickAgent.onEvent(YLLockScreenPreviewActivity.this,
                                            "clickInstallReader");
                                } else
                                {
                                    apkFile.delete();
                                    Toast.makeText(YLLockScreenPreviewActivity.this,
                                            R.string.nospace_error, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    // Cancel only logs a "reader_cancel" event and closes the dialog. The preview
                    // stays open because the outer method already returned.
                    btnCancel.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("package", ResourceUtils.lockPackage);
                            MobclickAgent.onEvent(YLLockScreenPreviewActivity.this,
                                    "reader_cancel", map);
                            dialog.dismiss();
                        }
                    });
                    // Returning here skips the "unlock" event and finish(), so the preview stays
                    // on screen behind the install dialog.
                    return;
                }

                break;
            }
            default:
            {
                map.put("goto", "default");
                intent = null;
                break;
            }
        }

        // ActivityTimer.stop and start bracket the launch of the target activity and the analytics
        // event.
        ActivityTimer.stop();

        // A null intent (values 0, unknown values, or a reader value that fell through) skips the
        // launch but still reaches the analytics call and finish().
        if (intent != null)
        {
            Logger.info("YLLockScreenActivity", "jun------------------intent  1");

            try
            {
                startActivity(intent);
            } catch (ActivityNotFoundException ex)
            {
                // If no activity handles the intent, this app's own launch intent is started
                // instead.
                intent =
                        this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
                this.startActivity(intent);
            }
        } else
        {
            Logger.info("YLLockScreenActivity", "jun------------------intent  2 else");
        }
        // Sent once per call that reaches this point, whether or not an intent was launched.
        MobclickAgent.onEvent(this, "unlock", map);

        ActivityTimer.start();

        // Removes the view only when both are set, then clears both fields. The later onDestroy
        // and any pending message 0 then find nothing to remove or start.
        if (windowManager != null && previewView != null)
            windowManager.removeView(previewView);
        previewView = null;
        windowManager = null;
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the analytics library sees each visible
        // session of this activity.
        MobclickAgent.onResume(this);
        // Starts the lock view half a second after every resume through message 0, not directly in
        // onResume. The handler skips the start unless previewView is a LockContainerView (it is
        // the plain screen when the custom layout is off).
        messageHandler.sendEmptyMessageDelayed(0, 500);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Ends the analytics session that onResume started.
        MobclickAgent.onPause(this);
    }


}

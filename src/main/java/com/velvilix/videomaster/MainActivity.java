/*
 * Hosts the two-tab main screen, shows a download-task badge, runs a two-press back-to-exit and
 * reacts to download broadcasts. onCreate restores the last local view from the "cureent"
 * preferences, and onDestroy writes currentFragment back there, so the two form a save/restore
 * pair across launches. The static firstRunDone flag is shared by startMain and onCreate to decide
 * whether the welcome screen appears. The nested receiver updates the badge and the
 * DownloadManager cached count, and onResume redraws the badge from that count.
 */
package com.velvilix.videomaster;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leoers.leoanalytics.LeoStat;
import com.velvilix.control.TabBar;
import com.velvilix.download.DownloadManager;
import com.velvilix.sdk.Analytics;
import com.velvilix.service.MediaScanRequests;
import com.velvilix.service.MediaScanService;
import com.velvilix.uibase.BaseActivity;
import com.velvilix.uibase.TabController;
import com.velvilix.util.StorageUtil;
import com.velvilix.videomaster.dialog.TwoButtonDialog;
import com.velvilix.videomaster.fragment.FolderFragment;
import com.velvilix.videomaster.fragment.LocalVideoFragment2;
import com.velvilix.videomaster.fragment.NearbyFragment;
import com.velvilix.videomaster.setting.FeedbackSubmitter;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String	TAG		= MainActivity.class.getSimpleName();

    TabController				fragmentSwitcher;

    private boolean				exitPending	= false;

    /**
     * Set through setFolderItemController and stays null until then. The back key calls it only
     * while currentFragment is "FolderItemFragment".
     */
    private TaskCallback		folderItemController;

    /**
     * Static, so it lives for the whole process and survives activity recreation. Only the first
     * consumeFirstRun call flips it.
     */
    private static boolean		firstRunDone	= false;

    /**
     * Consumes the first-run flag before launching, so a MainActivity reached this way skips the
     * welcome screen. CLEAR_TOP closes any activities above an existing MainActivity in the task.
     */
    public static void startMain(BaseActivity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        consumeFirstRun();
        activity.startActivity(intent);
    }

    /**
     * Returns false exactly once per process and true on every later call. For example, a cold
     * launch straight into onCreate gets false and shows WelcomeActivity. Any call after that,
     * including onCreate following startMain, gets true.
     */
    private static boolean consumeFirstRun() {
        if (!firstRunDone) {
            firstRunDone = true;
            return false;
        }
        return true;
    }

    public final void setFolderItemController(TaskCallback controller) {
        this.folderItemController = controller;
    }

    public final void showFragment(String fragmentName) {
        fragmentSwitcher.selectTab(fragmentName);
    }

    /**
     * Runs when the back-key timer fires: it cancels the timer and clears exitPending, which
     * closes the window in which a second back press exits.
     */
    @Override
    protected final void onTimer(int timerId) {
        this.cancelTimer(timerId);
        exitPending = false;
    }

    private long					lastBackTime		= 0;

    private WindowManager			windowManager;

    private ImageView				downloadEntryView;

    private TextView				optionHintView;

    private TaskCompeletBroadcastReceiver	taskCompleteReceiver;

    /**
     * Name of the visible local-page fragment, as passed to setCurrentFragment. It drives the menu
     * toggle and the back key, and it is the value saved in onDestroy.
     */
    private String					currentFragment;

    DownloadManager					downloadManager;

    TwoButtonDialog					exitDialog;

    ImageView						menuButton;

    private ImageView				backButton;

    FragmentTransaction				fragmentTransaction;

    private Handler					uiHandler			= new FragmentSwitchHandler(this);

    private LinearLayout			overlayView;

    /**
     * Shows the count as text with a cap: 5 shows "5" and 150 shows "99+". Zero or a negative
     * count hides the view instead.
     */
    final void updateTaskBadge(int taskCount) {
        if (taskCount > 0) {
            this.optionHintView.setVisibility(View.VISIBLE);
            if (taskCount > 99) {
                this.optionHintView.setText("99+");
            }
            else {
                this.optionHintView.setText(taskCount + "");
            }
        }
        else {
            this.optionHintView.setVisibility(View.GONE);
        }
    }

    public final void setCurrentFragment(String fragmentName) {
        this.currentFragment = fragmentName;

    }

    /**
     * Routes results by request code. For 1203, the activity finishes only on RESULT_CANCELED. For
     * 1204, result 0 tries FileShareActivity.launchShareIfNeeded under code 1205 and falls back to
     * the nearby tab when that returns false; result 1 selects the local tab, and other results
     * are ignored. For 1205, result 0 selects the nearby tab and anything else selects the local
     * tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1203) {
            if (resultCode == RESULT_CANCELED) {
                this.finish();
            }
        }
        else if (requestCode == 1204) {
            if (resultCode == 0) {
                if (!FileShareActivity.launchShareIfNeeded(this, 1205)) {
                    fragmentSwitcher.selectTab(NearbyFragment.class.getSimpleName());
                }
            }
            else if (resultCode == 1) {
                fragmentSwitcher.selectTab(LocalVideoFragment2.class.getSimpleName());
            }
        }
        else if (requestCode == 1205) {
            if (resultCode == 0) {
                fragmentSwitcher.selectTab(NearbyFragment.class.getSimpleName());
            }
            else {
                fragmentSwitcher.selectTab(LocalVideoFragment2.class.getSimpleName());
            }
        }
    }

    /**
     * The menu button toggles the container between FolderFragment and LocalVideoFragment2,
     * swapping the menu icon and the back-button clickability to match. It does not update
     * currentFragment, and since equals is called on that field, it must already be set. Any value
     * other than the two names leaves the container unchanged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu:
                if (currentFragment.equals("LocalFragment")) {
                    fragmentTransaction = getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container,
                            new FolderFragment());
                    // commitAllowingStateLoss lets the replace go through even after the activity
                    // state was saved, accepting that the change may not be restored.
                    fragmentTransaction.commitAllowingStateLoss();
                    menuButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.view_folder));
                    backButton.setClickable(true);
                }
                else if (currentFragment.equals("FolderFragment")) {
                    fragmentTransaction = getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container,
                            new LocalVideoFragment2());
                    fragmentTransaction.commitAllowingStateLoss();
                    menuButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.list));
                    backButton.setClickable(false);
                }
                break;
            // The download entry view opens SettingActivity.
            case R.id.download_entry:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_main);
        menuButton = (ImageView) findViewById(R.id.menu);
        backButton = (ImageView) findViewById(R.id.back);
        menuButton.setOnClickListener(this);
        downloadEntryView = (ImageView) findViewById(R.id.download_entry);
        downloadEntryView.setOnClickListener(this);
        optionHintView = (TextView) findViewById(R.id.tv_option_hint);
        // 两个Tab页：本地页fragment_container（其中的Fragment另由FragmentSwitchHandler和menu切换），附近页NearbyFragment
        fragmentSwitcher = new TabController((TabBar) findViewById(R.id.tab_bar),
                (ViewPager) findViewById(R.id.pager), getSupportFragmentManager(),
                new ArrayList(Arrays.asList(null, new NearbyFragment())));

        downloadManager = DownloadManager.getInstance(this);

        // Chooses the startup fragment from the value onDestroy saved under "userchoose". Only
        // "FolderFragment" sends message 0; "LocalFragment", the default "h" and any other value,
        // such as "FolderItemFragment", send 1. The message is queued on uiHandler, so the switch
        // runs after onCreate returns rather than inline.
        SharedPreferences preferences = this.getSharedPreferences("cureent",
                MODE_PRIVATE);
        Message message = uiHandler.obtainMessage();
        if (preferences.getString("userchoose", "h").equals("FolderFragment")) {
            message.what = 0;
            uiHandler.sendMessage(message);
        }
        else if (preferences.getString("userchoose", "h").equals("LocalFragment")) {
            message.what = 1;
            uiHandler.sendMessage(message);
        }
        else {
            message.what = 1;
            uiHandler.sendMessage(message);
        }

        // Posting to a new Handler on the main thread defers MainActivityDelayedTask until after
        // the current message, that is, after onCreate finishes.
        new Handler().post(new MainActivityDelayedTask(this));
        // The welcome screen shows only on the first onCreate in a process that was not reached
        // through startMain.
        if (!consumeFirstRun()) {
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        // 初始化TaskCompeletBroadcastReceiver
        taskCompleteReceiver = new TaskCompeletBroadcastReceiver(this, this);
        // Each registerAction call registers the same receiver again with a one-action filter, so
        // after both calls it listens for both actions.
        taskCompleteReceiver
                .registerAction("com.velvilix.download.receiver.TASK_STATUS_CHANGE");
        taskCompleteReceiver.registerAction("com.velvilix.download.receiver.NETWORK_CHANGE");

        FeedbackSubmitter.getInstance(this).uploadPending();

        SharedPreferences sharePref = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The "shortcut2" flag makes the install and remove broadcasts run once, until the default
        // preferences are cleared. It is committed as true right after the install broadcast.
        boolean shortcutCreated = sharePref.getBoolean("shortcut2", false);
        if (!shortcutCreated) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // 创建快捷方式的Intent
            Intent addIntent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            // 快捷方式的标题
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            // 快捷方式的图标
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this,
                            R.drawable.ic_launcher));
            // The "duplicate" extra set to false asks the launcher not to add another copy of an
            // existing shortcut.
            addIntent.putExtra("duplicate", false);
            addIntent.putExtra("from_shortcut", true);
            sendBroadcast(addIntent);
            sharePref.edit().putBoolean("shortcut2", true).commit();

            // A second broadcast asks the launcher to remove a shortcut under a fixed literal
            // title, with an intent built the same way as the install one.
            Intent removeIntent = new Intent(
                    "com.android.launcher.action.UNINSTALL_SHORTCUT");

            Intent i = new Intent(this, MainActivity.class);
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Video+");
            removeIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
            sendBroadcast(removeIntent);

        }

        // The media scan service is started with its pre-scan action on every create.
        startService(new Intent(this, MediaScanService.class)
                .setAction("com.velvilix.service.media.PRE_SCAN_FILE_ACTION"));

    }

    /**
     * The currentFragment saved here is what onCreate reads on the next launch. For example,
     * closing while "FolderFragment" is current makes the next start send message 0.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver calls made through registerAction in onCreate, using the
        // same receiver object.
        unregisterReceiver(this.taskCompleteReceiver);
        if (windowManager != null)
            if (overlayView != null) {
                windowManager.removeView(overlayView);
                overlayView = null;
            }
        if (fragmentSwitcher != null) {
            fragmentSwitcher.clearTabs();
            fragmentSwitcher = null;
        }
        SharedPreferences preferences = this.getSharedPreferences("cureent",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userchoose", currentFragment);
        editor.commit();
    }

    /**
     * Back key handling, in order. Inside "FolderItemFragment" it hands off to
     * folderItemController.onDone and returns false without calling super. With pending downloads
     * it shows the exit dialog and consumes the key. Otherwise the first press arms exitPending,
     * starts the timer handled by onTimer and shows a toast; a second press before that timer
     * fires stops the download service, cancels the toast and falls through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (currentFragment.equals("FolderItemFragment")) {
                    folderItemController.onDone();
                    return false;
                }
                else {
                    if (downloadManager.getPendingCount() > 0) {
                        // The dialog is built once and then reused on later presses.
                        if (exitDialog == null) {
                            exitDialog = new TwoButtonDialog(this);
                            exitDialog.setTitleText(this
                                    .getString(R.string.exit_hint_title));
                            exitDialog.setContentText(this
                                    .getString(R.string.exit_task_hint));
                            exitDialog
                                    .setRightButtonListener(new ExitDialogClickListener(
                                            this));
                        }
                        exitDialog.show();
                        return true;
                    }
                    if (!exitPending) {
                        exitPending = true;
                        this.startTimer(100, 1500);
                        showToast(R.string.toast_key_back_quit, Toast.LENGTH_SHORT);
                        return true;
                    }
                    else {
                        downloadManager.stopService();
                        this.cancelToast();
                    }
                }
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Redraws the badge from DownloadManager's cached count. The receiver keeps that count current
     * while it stays registered until onDestroy, so changes made meanwhile appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LeoStat.checkForceUpdate();
        this.updateTaskBadge(DownloadManager.getInstance(this).getCachedCount());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Registered in MainActivity.onCreate and unregistered in onDestroy. There, the activity and
     * the context it registers with are the same object.
     */
    public static class TaskCompeletBroadcastReceiver extends BroadcastReceiver {
        final MainActivity mainActivity;
        Context context = null;

        public TaskCompeletBroadcastReceiver(MainActivity mainActivity, Context context) {
            this.mainActivity = mainActivity;
            this.context = context;
        }

        public final void registerAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // For task-state events, the state extra defaults to -1, which matches no case and is
            // ignored. States 0, 3 and 4 each set the badge and the cached count from "task_count"
            // (default 0). State 0 also requests a highlighted scan of "_path" and logs elapsed
            // time and size; state 1 logs the file name taken from "_path"; state 2 logs a size;
            // state 4 logs elapsed time.
            if (intent.getAction().equals("com.velvilix.download.receiver.TASK_STATUS_CHANGE")) {
                switch (intent.getIntExtra("com.velvilix.download.intent.BROADCAST_TASK_STATE",
                        -1)) {
                    case 0:
                        int taskCount = intent.getIntExtra("task_count", 0);
                        mainActivity.updateTaskBadge(taskCount);
                        MediaScanRequests.requestScanHighLight(mainActivity,
                                intent.getStringExtra("_path"), true);
                        Analytics.onEvent(mainActivity, 1, "download", "suc_nums");
                        String label = Long.toString(intent.getLongExtra(
                                "elapsed", 0));
                        if (!label.isEmpty()) {
                            Analytics.onEvent(mainActivity, 1,
                                    "download_suc_times", label);
                        }
                        label = Long.toString(intent
                                .getLongExtra("_size", 0));
                        if (!label.isEmpty()) {
                            Analytics.onEvent(mainActivity, 1,
                                    "download_suc_size", label);
                        }
                        DownloadManager.getInstance(mainActivity).setCachedCount(taskCount);
                        break;
                    case 1:
                        Analytics.onEvent(mainActivity, 1, "download", "fail_nums");
                        String tag = StorageUtil.getFileName(intent
                                .getStringExtra("_path"));
                        Analytics.onEvent(mainActivity, 1,
                                "download_fail_name", tag);
                        break;
                    case 2:
                        String sizeLabel = Long.toString(intent
                                .getLongExtra("_size", 0));
                        if (!sizeLabel.isEmpty()) {
                            Analytics.onEvent(mainActivity, 1,
                                    "download_all_size", sizeLabel);
                        }
                        break;
                    case 3:
                        int countAfterCreate = intent.getIntExtra("task_count", 0);
                        mainActivity.updateTaskBadge(countAfterCreate);
                        DownloadManager.getInstance(mainActivity).setCachedCount(countAfterCreate);
                        break;

                    case 4:
                        int countAfterRemove = intent.getIntExtra("task_count", 0);
                        mainActivity.updateTaskBadge(countAfterRemove);
                        DownloadManager.getInstance(mainActivity).setCachedCount(countAfterRemove);

                        String elapsedLabel = Long.toString(intent.getLongExtra(
                                "elapsed", 0));
                        if (!elapsedLabel.isEmpty()) {
                            Analytics.onEvent(mainActivity, 1,
                                    "download_remove_times", elapsedLabel);
                        }
                        break;
                }
            }
            else if (intent.getAction().equals("com.velvilix.download.receiver.NETWORK_CHANGE")) {
                // The "_id" array is passed on unchanged to DialogActivity. The app counts as in
                // the foreground when the top activity of the most recent running task belongs to
                // this package.
                long ids[] = intent.getLongArrayExtra("_id");
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                String topPackage = am.getRunningTasks(1).get(0).topActivity.getPackageName();
                boolean appForeground = !TextUtils.isEmpty(topPackage)
                        && topPackage.equals(context.getPackageName());
                if (appForeground) {
                    mainActivity.startActivity(new Intent(context, DialogActivity.class)
                            .putExtra("_id", ids));
                }
                else {
                    // When the app is not on top, a notification opens DialogActivity instead.
                    // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent, and
                    // the fixed id 0 makes a later event replace the earlier notification rather
                    // than add one. Auto-cancel removes it when tapped.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(
                            context, DialogActivity.class).putExtra(
                            "_id", ids), PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationManager nm = (NotificationManager) mainActivity
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    String contentText = "\u4e0b\u8f7d\u4efb\u52a1\u5df2\u7ecf\u6682\u505c\uff0c\u70b9\u51fb\u67e5\u770b\u8be6\u60c5\u3002";
                    String contentTitle = "\u5207\u6362\u52302G/3G\u7f51\u7edc";
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(
                            context).setSmallIcon(R.drawable.ic_launcher)
                            .setTicker("\u7531\u4e8e\u60a8\u5207\u6362\u52302G/3G\u7f51\u7edc\uff0c\u4e0b\u8f7d\u4efb\u52a1\u5df2\u7ecf\u6682\u505c\uff0c\u70b9\u51fb\u67e5\u770b\u8be6\u60c5\u3002")
                            .setContentTitle(contentTitle)
                            .setContentText(contentText).setContentIntent(contentIntent)
                            .setAutoCancel(true);

                    nm.notify(0, builder.build());
                }
            }
        }
    }
}

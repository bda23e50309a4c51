/*
 * Handles push broadcasts by switching on the integer "action" extra. Action 10001 acknowledges
 * the message, appends any payload to the shared payloadData buffer and posts a fixed
 * notification. If an activity of this app is on top, it also opens MainActivity directly. Action
 * 10002 stores the client id in shared preferences and reports it with the saved user id through
 * DeviceConfig.
 */
package com.velrelor.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.velrelor.MainActivity;
import com.velrelor.app.velrelor.R;
import com.velrelor.manager.SharedPreManager;
import com.velrelor.util.DeviceConfig;
import com.igexin.sdk.PushManager;

import java.util.List;

public class PushReceiver extends BroadcastReceiver {
    public static NotificationCompat.Builder mBuilder = null;
    /**
     * Reassigned by setNoti on every post and kept static, so they outlive the receiver instance
     * that created them.
     */
    public static Notification notification = null;
    public static NotificationManager notificationManager = null;
    private static final long[] VIBRATE = {0, 500};
    /**
     * Collects every payload across broadcasts in arrival order, with no separator between them.
     */
    public static StringBuilder payloadData = new StringBuilder();
    /**
     * Both are assigned at the start of onReceive, and setNoti, SendPushDialog and the foreground
     * checks read them, so those methods must not run before onReceive.
     */
    private Context mContext = null;
    private SharedPreManager mSharedPreManager = null;

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        this.mSharedPreManager = new SharedPreManager(this.mContext);
        Bundle extras = intent.getExtras();
        // Any action other than 10001 and 10002 falls to the default branch and is ignored.
        switch (extras.getInt("action")) {
            case 10001:
                byte[] payload = extras.getByteArray("payload");
                String taskId = extras.getString("taskid");
                String messageId = extras.getString("messageid");
                // Feedback code 90001 is sent before the payload is checked, so it goes out even
                // when the payload is null.
                PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    payloadData.append(data);
                    Log.d("PushReceiver", "data=" + data);
                    PushUtil.StrPushStyle = "push";
                    setNoti();
                    return;
                }
                return;
            case 10002:
                String clientId = extras.getString("clientid");
                // The user id is whatever was last saved under USER_KEY.
                int userId = this.mSharedPreManager.getInt(SharedPreManager.USER_KEY);
                // The client id is saved before sending, so it stays stored even if
                // sendDeviceConfig throws.
                this.mSharedPreManager.saveString(SharedPreManager.GETUI_ID, clientId);
                new DeviceConfig(context).sendDeviceConfig(context, userId, clientId);
                return;
            default:
                return;
        }
    }

    /**
     * Starts MainActivity in a new task only when MainActivity.isNeedPushMsg is true. setNoti
     * calls it only after the foreground check passes.
     */
    private void SendPushDialog() {
        Log.d("PushReceiver", "SendPushDialog");
        if (MainActivity.isNeedPushMsg) {
            PushUtil.StrPushStyle = "push";
            Intent intent = new Intent();
            intent.setClass(this.mContext.getApplicationContext(), MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.mContext.getApplicationContext().startActivity(intent);
        }
    }

    /**
     * Posts a notification whose ticker, title and text are fixed, not taken from the payload,
     * under id 456852, so each post replaces the previous one. Request code 0 with flags 0 lets a
     * matching existing PendingIntent be reused.
     */
    public void setNoti() {
        Log.d("PushReceiver", "setNoti");
        Intent intent = new Intent();
        intent.setClass(this.mContext.getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.mContext, 0, intent, 0);
        notificationManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.icon_app;
        notification.tickerText = "爱播听书";
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.setLatestEventInfo(this.mContext, "登录提示", "您的帐号在其他地方登录", pendingIntent);
        notificationManager.notify(456852, notification);
        if (isRunningForeground()) {
            Log.d("PushReceiver", "true");
            SendPushDialog();
        }
    }

    /**
     * Matches process names exactly, so a process named with a suffix after the package name does
     * not count.
     */
    public static boolean isRunning(Context context, String packageName) {
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (runningAppProcessInfo.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Foreground is decided by the top activity's class name only; packageName is just checked for
     * null. For example, a top activity of com.velrelor.MainActivity gives true, while a null name
     * gives false.
     */
    public boolean isRunningForeground() {
        String packageName = this.mContext.getPackageName();
        String topActivityName = getTopActivityName();
        System.out.println("packageName=" + packageName + ",topActivityClassName=" + topActivityName);
        Log.d("PushReceiver", "packageName=" + packageName + ",topActivityClassName=" + topActivityName);
        // Prefix match: any top activity whose class name starts with com.velrelor counts as
        // foreground.
        if (packageName == null || topActivityName == null || !topActivityName.startsWith("com.velrelor")) {
            System.out.println("---> isRunningBackGround");
            Log.d("PushReceiver", "false");
            return false;
        }
        System.out.println("---> isRunningForeGround");
        Log.d("PushReceiver", "true");
        return true;
    }

    /**
     * Returns the fully qualified class name of the top activity in the most recent task.
     */
    public String getTopActivityName() {
        String topActivityClassName = null;
        // Asks only for the top task; the result stays null when the list is null or empty.
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) this.mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (runningTasks != null && !runningTasks.isEmpty()) {
            ComponentName componentName = runningTasks.get(0).topActivity;
            topActivityClassName = componentName.getClassName();
        }
        return topActivityClassName;
    }
}

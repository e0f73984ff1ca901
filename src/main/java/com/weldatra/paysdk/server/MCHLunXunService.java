/*
 * Keeps polling a server while the app has activities open. `startLoopService` sets a repeating
 * `AlarmManager` alarm that starts this service. Each `onStartCommand` schedules a poll through
 * `startLoop`, and when a user id is set it also takes a wake lock. The poll runs `LunXunProcess`
 * on a new thread with `lunXunHandler`. The handler adopts the server's interval into
 * `MLOOP_INTERVAL_SECS` and schedules the next poll, or, on status "300", shows an offline dialog
 * and stops rescheduling. The static fields `context`, `isServiceRuning`, `isFloat` and
 * `MLOOP_INTERVAL_SECS` are shared by the static entry points, the handler and the dialogs, and
 * `startLoopService` must run first so that `context` is set.
 */
package com.weldatra.paysdk.server;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.activity.ActivityManager;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.entity.LunXunInfo;
import com.weldatra.paysdk.http.process.LunXunProcess;
import com.weldatra.paysdk.utils.MCHInflaterUtils;

import java.lang.ref.WeakReference;

public class MCHLunXunService extends Service {

    public static int LOOP_INTERVAL_SECS = 15;

    /**
     * Poll interval in seconds, for example 15 becomes 15000 ms: startLoop waits this long before
     * the next poll, and startLoopService uses it as the alarm period.
     */
    public static int MLOOP_INTERVAL_SECS = 15;

    /**
     * Null until `acquireWakeLock` creates it; `releaseWakeLock` sets it back to null so that a
     * later start builds a new one.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * The start and quit paths both build an intent with this action, the same component and
     * request code 1, so their `PendingIntent`s match and `cancel` finds the scheduled alarm.
     */
    public static final String ACTION = "com.weldatra.paysdk.server.MCHLunXunServer";

    /**
     * When true, the handler shows a toast for each poll outcome.
     */
    public static boolean isTest = false;

    /**
     * Created in `onCreate`; `onDestroy` clears its queue so that no scheduled poll runs
     * afterwards.
     */
    private LunXunHandler lunXunHandler;

    // 下线规则：0 为关闭其他界面后弹框下线，1 为自动下线
    public static int xiaXianMode = 0;

    /**
     * Set to false when an offline dialog is shown or confirmed.
     */
    public static boolean isFloat = true;

    /**
     * Set by `startLoopService` and read by `onStartCommand`, `showDialog` and the test toasts;
     * `showDialogAuto` replaces it with the application context.
     */
    public static Context context = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Set true by `startLoop`, and set false by the constructor, `onDestroy`, the dialog buttons
     * and the handler when no activity is left.
     */
    public static boolean isServiceRuning = false;

    public MCHLunXunService() {
        isServiceRuning = false;
    }

    /**
     * 保存上下文并开启轮询服务
     *
     * @param context
     */
    public static void startLoopService(Context context) {
        // Assigned before the null check, so a call with null also clears the stored context.
        MCHLunXunService.context = context;
        if (context == null) {
            return;
        }

        /**
         * 开启前尝试停止之前的服务
         */
        quitLoopService(context);

        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), MCHLunXunService.class);
        intent.setAction(ACTION);
        // The alarm period is read from `MLOOP_INTERVAL_SECS` only here, so later interval changes
        // made by the handler affect `startLoop`'s delay but not the alarm until this method runs
        // again.
        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 以RTC_WAKEUP模式重复触发服务
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), MLOOP_INTERVAL_SECS * 1000, pendingIntent);// 开启轮询
    }

    /**
     * 关闭服务
     *
     * @param context
     */
    public static void quitLoopService(Context context) {
        if (context == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), MCHLunXunService.class);
        intent.setAction(ACTION);
        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Removing the alarm alone would leave a running instance polling through its own handler,
        // so the service is stopped as well.
        alarmManager.cancel(pendingIntent);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created during `onCreate` on the main thread, so poll results, toasts and dialogs are
        // all handled on the main looper.
        lunXunHandler = new LunXunHandler(this);

    }

    /**
     * 轮询
     *
     * @param intent
     * @param flags
     * @param startId
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a user id set, the wake lock is taken; a start while already running returns
        // `START_NOT_STICKY`, and every other case returns `START_STICKY`. Every branch calls
        // `startLoop`, which restarts the delay, so each alarm tick pushes the next poll back by a
        // full interval.
        if (!MCHConstant.getInstance().getUserId().equals("")) {
            // 获取wakeLock
            acquireWakeLock(MCHLunXunService.context);

            if (isServiceRuning) {
                startLoop();
                return START_NOT_STICKY;
            }

            startLoop();
        } else {
            startLoop();
        }
        return START_STICKY;
    }

    /**
     *
     * @Titile: showDialogAuto
     * @Description:自动下线
     * @param content
     * @return:void
     */
    private void showDialogAuto(final String content) {
        // After 500 ms this stops `MCHFloatService`, then shows a non-cancelable dialog built from
        // the application context; its button stops the service, finishes all activities and ends
        // the process.
        ActivityManager.getInstance().setDanQianActivity();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // 设置下线
                isFloat = false;
                // 关闭快捷方式
                Intent i = new Intent(getApplicationContext(), MCHFloatService.class);
                getApplicationContext().stopService(i);

                context = getApplicationContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
                LayoutInflater inflater = LayoutInflater.from(getApplication());
                View layout = inflater.inflate(MCHInflaterUtils.getLayout(getApplicationContext(), "dialog_mch_user_lunxun_xiaxian"), null);
                Button quedin = (Button) layout.findViewById(MCHInflaterUtils.getControl(getApplicationContext(), "qw_user_xiaxian_quedin"));

                quedin.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 设置下线
                        isFloat = false;
                        // 关闭快捷方式
                        Intent i = new Intent(getApplicationContext(), MCHFloatService.class);
                        getApplicationContext().stopService(i);

                        /** ----自动退出（START）---- **/

                        stopSelf();// 停止服务
                        isServiceRuning = false;

                        ActivityManager.getInstance().finishAllActivity();// 关闭所有的界面
                        System.exit(0);

                        /** ----自动退出（END）---- **/
                    }
                });
                TextView txt = (TextView) layout.findViewById(MCHInflaterUtils.getControl(getApplicationContext(), "qw_user_xiaxian_content"));
                txt.setText(content);
                final AlertDialog dialog = builder.create();
                // A dialog built from the application context has no activity window token, so it
                // is given the system-alert window type.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                // 设置弹框不可取消
                dialog.setCancelable(false);
                dialog.show();
                // The custom layout is installed after `show()`, because `AlertDialog` sets its
                // own content when it is shown and would otherwise replace this layout.
                dialog.getWindow().setContentView(layout);
                dialog.getWindow().getAttributes();

            }
        }, 500);// 延迟500毫秒显示

    }

    /**
     * Used when `xiaXianMode` is 0, after the handler has finished the non-main activities; it
     * builds the dialog on the static `context`, hides `MCHFloatService` and fills the screen.
     */
    private void showDialog(final String content) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 关闭快捷方式
                Intent i = new Intent(context, MCHFloatService.class);
                context.stopService(i);
                isFloat = false;

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final AlertDialog dialog = builder.create();

                // Title removal must be requested before `show()` adds content to the window.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);

                dialog.show();
                Window window = dialog.getWindow();
                View decor = window.getDecorView();
                decor.setPadding(0, 0, 0, 0);

                // 设置位置
                window.setGravity(Gravity.CENTER);

                // 填充内容
                window.setContentView(MCHInflaterUtils.getLayout(context, "dialog_mch_user_lunxun_xiaxian"));
                // The controls are looked up through the decor view because the layout was set on
                // the window, not on the dialog's own content.
                View view = window.getDecorView();

                Button quedin = (Button) view.findViewById((MCHInflaterUtils.getControl(context, "qw_user_xiaxian_quedin")));
                quedin.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // 设置下线
                        isFloat = false;
                        /** ---- 自动退出（START）---- **/
                        stopSelf();// 停止服务
                        isServiceRuning = false;

                        ActivityManager.getInstance().finishAllActivity();// 关闭所有的界面
                        // `System.exit(0)` ends the process, so the service flag and stop request
                        // above are the last state changes made.
                        System.exit(0);

                        /** ---- 自动退出（END）---- **/
                    }
                });
                TextView txt = (TextView) view.findViewById(MCHInflaterUtils.getControl(context, "qw_user_xiaxian_content"));
                txt.setText(content);

                /** ---动态设定背景大小（START）--- **/
                WindowManager.LayoutParams params = window.getAttributes();
                // `FILL_PARENT` on both sides makes the dialog window cover the whole screen.
                params.width = WindowManager.LayoutParams.FILL_PARENT;// 设置宽
                params.height = WindowManager.LayoutParams.FILL_PARENT;// 设置高

                window.setAttributes(params);
                /** ---动态设定背景大小（END）--- **/
            }
        }, 500);// 延迟500毫秒显示

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        // Passing null removes every pending poll and message, so a queued `poll` cannot start
        // another request after destroy.
        lunXunHandler.removeCallbacksAndMessages(null);
        /**
         * 标记为停止状态
         */
        isServiceRuning = false;

    }

    class LunXunHandler extends Handler {

        /**
         * The service is read through this reference each time a message arrives.
         */
        WeakReference<Service> mWeakReference;

        public LunXunHandler(Service service) {
            super();
            mWeakReference = new WeakReference<Service>(service);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MCHLunXunService service = (MCHLunXunService) mWeakReference.get();
            // 首先判断是否还存在activity

            if (ActivityManager.getInstance().getActivityNumber() == 0) {
                // 意味着当前已经没有了，那么直接需要关闭服务
                service.stopSelf();// 停止服务
                isServiceRuning = false;
                return;
            }

            switch (msg.what) {
                // A `LunXunInfo` payload sets the next delay from the server, for example
                // `getTime()` of 30 gives 30000 ms; any other payload is shown as a string under
                // `isTest` and sets a 60-second fallback.
                case 160:

                    if (msg.obj instanceof LunXunInfo) {
                        LunXunInfo info = (LunXunInfo) msg.obj;

                        if(isTest)
                        {
                            Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                        }

                        // 保存到全局变量
                        MLOOP_INTERVAL_SECS = info.getTime();

                        service.startLoop();
                    } else {

                        if(isTest)
                        {
                            Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }

                        // 保存到全局变量
                        MLOOP_INTERVAL_SECS = 60;

                        service.startLoop();
                    }

                    break;
                // Status "300" shows the offline dialog chosen by `xiaXianMode` and returns
                // without `startLoop`, which ends this instance's polling; "301" and "302"
                // reschedule with the server's time; any other code returns without rescheduling.
                case 153:

                    LunXunInfo lunXunInfo = (LunXunInfo) msg.obj;

                    String message = "";

                    if(lunXunInfo.getStatusCode().equals("300")){
                        message = lunXunInfo.getMessage();

                        if(xiaXianMode ==0)
                        {
                            // 非自动下线
                            ActivityManager.getInstance().finishActivityNoMain();
                            service.showDialog(message);

                        }
                        else if (xiaXianMode == 1) {
                            // 自动下线

                            service.showDialogAuto(message);
                        }

                        return;

                    }else if(lunXunInfo.getStatusCode().equals("301")){

                       if(isTest)
                       {
                           Toast.makeText(context, "有消息", Toast.LENGTH_SHORT).show();
                       }

                    }else if(lunXunInfo.getStatusCode().equals("302")){

                        if(isTest)
                        {
                            Toast.makeText(context, "无消息:"+ PersonalCenterModel.getInstance().getUserId(), Toast.LENGTH_SHORT).show();
                        }

                    }else{

                        if(isTest)
                        {
                            Toast.makeText(context, "轮询-未知错误", Toast.LENGTH_SHORT).show();
                        }

                        return;
                    }

                    // Reached only for "301" and "302"; for example, a time of 20 makes
                    // `startLoop` wait 20000 ms.
                    MLOOP_INTERVAL_SECS = lunXunInfo.getTime();

                    service.startLoop();

                    break;
                default:
                    break;

            }

        }

    }

    /**
     * Marks the service as running and polls api_poll once after MLOOP_INTERVAL_SECS; the answer
     * reaches LunXunHandler, which calls this again with the interval the server gave.
     */
    private void startLoop() {
        isServiceRuning = true;
        // Removing the pending `poll` first keeps at most one poll queued when `onStartCommand`
        // and the handler both call this method.
        lunXunHandler.removeCallbacks(poll);
        // The `1000L` makes the multiplication long, so a large interval from the server cannot
        // overflow int milliseconds.
        lunXunHandler.postDelayed(poll, MLOOP_INTERVAL_SECS * 1000L);
    }

    /** LunXunProcess blocks on its HTTP request, so it runs on a worker thread. */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A new thread is started for each poll; it passes `lunXunHandler`, so the
                    // reply is handled back on the main looper.
                    new LunXunProcess().post(lunXunHandler);
                }
            }).start();
        }
    };

    /**
     * 获取WakeLock
     *
     * @param context
     */
    public void acquireWakeLock(Context context) {
        // Made once; each start (the repeating alarm) takes it again until releaseWakeLock clears
        // the field.
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU on without the screen, here for the next poll: it lapses
            // two intervals after the latest start, or onDestroy releases it.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "WakeLock");
            if (null != mWakeLock) {
                // Without reference counting, the repeated `acquire` on each start does not stack,
                // and the single `release` in `releaseWakeLock` frees the lock.
                mWakeLock.setReferenceCounted(false);
            }
        }
        if (null != mWakeLock) {
            // The timeout is twice the interval in milliseconds, for example 15 seconds gives
            // 30000 ms; each new acquire resets it.
            mWakeLock.acquire(MLOOP_INTERVAL_SECS * 2000L);
        }
    }

    /**
     * 释放锁
     */
    public void releaseWakeLock() {
        if (null != mWakeLock) {
            // Set to null after release so that `acquireWakeLock` builds a fresh lock on the next
            // start.
            mWakeLock.release();
            mWakeLock = null;
        }
    }
}

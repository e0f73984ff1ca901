/*
 * Exposes the SDK's entry points through one lazily created shared instance: login, status check,
 * payment, the floating window, shake detection, logout, and activity and permission bookkeeping.
 * Most methods build a model object (login, status, pay, logout), hand it the context and the
 * caller's callback, and leave the work to that model. The instance also holds state that other
 * code reads back: the latest payment model, the WeChat pay callback, the relogin callback, and
 * the sensor manager and listener pair that register creates and unregister reuses.
 * promote_account is captured once, when the instance is first built, and is never refreshed.
 */
package com.weldatra.paysdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.weldatra.paysdk.activity.ActivityManager;
import com.weldatra.paysdk.activity.MCBindPhoneActivity;
import com.weldatra.paysdk.alilogin.AliLoginModel;
import com.weldatra.paysdk.bean.CheckCurrentStatusModel;
import com.weldatra.paysdk.bean.DoRelogin;
import com.weldatra.paysdk.bean.LoginModel;
import com.weldatra.paysdk.bean.LogoutModel;
import com.weldatra.paysdk.bean.MCPayModel;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.callback.CheckCurrentStatusCallback;
import com.weldatra.paysdk.callback.WXPayCallback;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.entity.OrderInfo;
import com.weldatra.paysdk.miui.XiaomiUtil;
import com.weldatra.paysdk.server.MCHLunXunService;
import com.weldatra.paysdk.socket.MyWebSocket;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.MySensorEventListener;
import com.weldatra.paysdk.utils.Permission;
import com.weldatra.paysdk.utils.PreSharedManager;
import com.weldatra.paysdk.utils.TimeStampUtil;
import com.weldatra.paysdk.utils.ToastUtil;
import com.weldatra.paysdk.view.DragViewUtil;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.applog.TeaAgent;

import java.lang.reflect.Method;

/**
 * SDK对外提供的功能入口
 */
public class MCApiFactory {
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String TAG = "MCApiFactory";
    private static MCApiFactory instance;
    private MySensorEventListener listener;
    private SensorManager manager;
    /**
     * Read from the constant holder only when the singleton is constructed, so later changes there
     * are not seen through getPromote_account.
     */
    private String promote_account = MCHConstant.getInstance().getPromoteAccount();
    /*添加了和华为，魅族，和小米手机的兼容*/
    //浮窗是否关闭的判断
    public boolean floatingIsClose = false;
    /**
     * Stays null until outToLogin stores one; getRelogin returns whatever was stored last.
     */
    private DoRelogin relogin;
    //浮窗是否显示
    private boolean floatingIsShow = false;
    private IGPExitObsv exitObsv;
    private MCPayModel myPay;
    private WXPayCallback wxPayCallback;
    private int isFirst = 0;
    //小米权限设置页面
    private QWXmObserver mXiaomiUserObsv = new QWXmObserver() {
        @Override
        public void toquanxian(Context context) {
            // Hands the given context to the utility that opens the vendor permission page for
            // this app.
            XiaomiUtil.openMiuiPermissionActivity(context);
        }
    };
    //华为悬浮窗权限设置页面
    private QWXmObserver mHuaWeiUserObsv = new QWXmObserver() {
        @Override
        public void toquanxian(Context context) {
            Intent intent = new Intent("com.example.activity");
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. The component
            // names the system manager's overlay monitor screen. The toast afterwards tells the
            // user to grant the floating-window permission there.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
            context.startActivity(intent);
            ToastUtil.showToast(context, "请至权限设置页面添加悬浮窗权限!");
        }
    };
    //魅族权限设置页面
    private QWXmObserver mzUserObsv = new QWXmObserver() {
        @Override
        public void toquanxian(Context context) {
            // Targets the security app by action rather than by component, passing this app's
            // package name so that app's permission page opens.
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", context.getPackageName());
            context.startActivity(intent);
        }
    };
    /**
     * 使用的factory, 单例
     **/
    public static MCApiFactory getMCApi() {
        // The first call creates the instance and every later call returns the same one, so myPay,
        // wxPayCallback, relogin and the sensor fields are shared by all callers.
        if (null == instance) {
            instance = new MCApiFactory();
        }
        return instance;
    }

    /**
     * 设置浮窗是否显示的状态
     */
    public void setFloatingIsShow(boolean floatingIsShow) {
        this.floatingIsShow = floatingIsShow;
    }

    /**
     * 在重新回到登录页的时候调用的参数
     */
    public DoRelogin getRelogin() {
        return relogin;
    }

    public String getPromote_account() {
        return promote_account;
    }

    /**
     * 强制登陆
     **/
    public void startlogin(Context context,IGPUserObsv observer) {
        // A null context is only logged, so the observer is never invoked and the caller gets no
        // login result.
        if (context != null) {
            LoginModel loginModel = new LoginModel(context,observer);
            loginModel.loginChoice();
        } else {
            MCLog.e(TAG, "fun#startlogin context is null");
        }
    }

    /**
     * 非强制登陆
     */
    public void login(Context context) {
        if (context != null) {
            // Unlike startlogin, no observer is passed, and the model's youkeLogin path runs
            // without one.
            LoginModel loginModel = new LoginModel(context);
            loginModel.youkeLogin();
        } else {
            MCLog.e(TAG, "fun#startlogin context is null");
        }
    }

    /**
     * 设置重新登录的回调
     */
    public void outToLogin(DoRelogin relogin) {
        this.relogin = relogin;
    }

    /**
     * 检测当前登录状态
     */
    public void CheckTheCurrentStatus(Context context, CheckCurrentStatusCallback statusCallback) {
        // Both guards log and return early, so a null context or a null callback means
        // statusCallback never fires.
        if (context == null) {
            MCLog.e(TAG, "fun#startlogin context is null");
            return;
        }
        if (statusCallback == null) {
            MCLog.e(TAG, "fun#startlogin statusCallback is null");
            return;
        }
        CheckCurrentStatusModel checkCurrentStatusModel = new CheckCurrentStatusModel(context, statusCallback);
        checkCurrentStatusModel.CheckTheCurrentStatus();
    }

    /**
     * 充值
     */
    public void pay(Context context, FragmentManager fragmentManager, OrderInfo orderInfo, payCallback pCallback) {
        // Each call replaces the previous payment model. getMyPay, reached through
        // ApiCallback.getMyPay, then returns this latest one.
        myPay = new MCPayModel(context);
        myPay.pay(orderInfo, pCallback, fragmentManager);
    }

    /**
     * 开启悬浮窗
     */
    public void startFloating(Context context) {
        // Does nothing unless the polling service's static isFloat flag is true, so a call made
        // before that flag is set shows no window.
        if (!MCHLunXunService.isFloat) {
            return;

        }
        DragViewUtil.initView(context);
    }

    /**
     * 注册摇一摇监听
     */
    public void register(Context context) {    //手机摇一摇调用
        // The manager and listener are created once and kept. Repeated calls register the same
        // listener object again instead of new ones, and unregister depends on these same
        // references.
        if (manager == null) {
            manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        if (listener == null) {
            listener = new MySensorEventListener(context);
        }
        if (manager != null && listener != null) {
            // Listens to the default accelerometer at the fastest delivery rate; the shake
            // detection itself is inside MySensorEventListener.
            manager.registerListener(listener, manager.getDefaultSensor(Sensor
                    .TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    /**
     * 解除监听
     */
    public void unregister(Context context) {
        // The current timestamp is saved under "timedown" before unregistering, even if register
        // was never called and there is nothing to remove.
        PreSharedManager.setString("timedown", TimeStampUtil.getTimeStamp(), context);
        if (manager != null && listener != null) {
            manager.unregisterListener(listener);
        }
    }

    /**
     * 判断是否为魅族Flyme系统
     */
    public static boolean isFlyme() {
        try {
            // 通过是否存在Build.hasSmartBar()判断
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * 关闭悬浮窗的时候调用的方法
     */
    public void stopFloating(Context context) {
        // Uses the same hide call as logout. The context argument is not used.
        DragViewUtil.hideView();
    }

    public void logoutGame(Context context, OutObserver outObserver) {
        LogoutModel logoutModel = new LogoutModel(context, outObserver);
        logoutModel.showdg();

    }

    MCPayModel getMyPay() {
        return myPay;
    }

    /**
     * 设置渠道信息
     */
    public void setChannelInfo(String appId, String gameId, String peName, String gamekey, String payKey, String qqGroupKey, String custom, Context context) {
        // Stores the channel settings first, then calls getMyUUID only for its side effect; its
        // return value is discarded.
        MCHConstant.getInstance().setChannelInfo(appId, gameId, peName, gamekey, payKey, qqGroupKey, custom, context);
        MCHConstant.getInstance().getMyUUID();
    }

    /**
     * 设置微信回调监听的方法
     */

    protected void setWXCallback(WXPayCallback wxPayCallback) {
        // Only one callback is held, so each call replaces the previous one and getWXCallback
        // returns the last value set.
        this.wxPayCallback = wxPayCallback;
    }

    protected WXPayCallback getWXCallback() {
        return wxPayCallback;
    }

    protected IGPExitObsv getExitObsv() {
        return exitObsv;
    }

    /**
     * 退出登录后取消浮窗的方法
     * 切换账号调用
     */
    public void logout(Context context) {
        // Hides the floating window and clears the analytics user id before ending tracking. It
        // then blanks every cached account field and resets the rebate to 0.0F, so the next login
        // starts from empty values.
        DragViewUtil.hideView();
        TeaAgent.setUserUniqueID(null);
        Tracking.exitSdk();//登出之后的数据统计
        //封装退出登陆之后对应的操作
        PersonalCenterModel.getInstance().channelAndGame.setAccount("");
        PersonalCenterModel.getInstance().channelAndGame.setUserId("");
        PersonalCenterModel.getInstance().channelAndGame.setNikeName("");
        PersonalCenterModel.getInstance().channelAndGame.setFanli(0.0F);
        PersonalCenterModel.getInstance().channelAndGame.setPhoneNumber("");
        PersonalCenterModel.getInstance().channelAndGame.setPassword("");
        PersonalCenterModel.getInstance().channelAndGame.setSysid("");
    }

    /**绑定手机号*/
    public void bindPhone(Context context) {
        Intent intent = new Intent(context, MCBindPhoneActivity.class);
        context.startActivity(intent);
    }

    /**
     * 当activity初始化的时候调用
     */
    public void addActivity(Activity aty) {
        // Pair this with removeActivity in onDestroy so the manager's list does not keep finished
        // activities.
        ActivityManager.getInstance().addActivity(aty);
    }
    /**
     * 添加在onDestroy方法中
     */
    public void removeActivity(Activity aty){
        ActivityManager.getInstance().removeActivity(aty);
    }
    /**当activity的onDestroy回调时候调用*/
    public void onDestroy() {
        // Closes the socket connection and releases the alternate login model's static state.
        MyWebSocket.disConnect();
        AliLoginModel.onDestroy();
    }

    /**权限请求在oncreate 的时候使用*/
    public void permissionRequest(Activity activity) {
        Permission.permissionRequest(activity);
    }
    /**权限回调*/
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) {
        // The same permission result goes to both the general permission helper and the alternate
        // login model, so each sees every request code.
        Permission.onRequestPermissionResult(requestCode,permissions,grantResults);
        AliLoginModel.onRequestPermissionsResult(requestCode, grantResults);
    }
}

/*
 * Runs a one-tap phone number login through PhoneNumberAuthHelper and reports the result to a
 * Handler that the caller supplies. aliInit must run first. It builds the token listener, creates
 * the shared static helper, checks permissions and the network environment, and preloads the login
 * page, recording on loginMethod whether the preload worked. getToken then chooses a portrait or
 * landscape dialog layout from the current configuration, shows a spinner and asks for the token.
 * The listener reports through noticeResult: what 166 carries the token, and what 165 carries an
 * error text. Permission answers come back through the static onRequestPermissionsResult, which
 * looks up the waiting callback in a static cache, and the static onDestroy releases the shared
 * helper.
 */
package com.weldatra.paysdk.alilogin;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.weldatra.paysdk.bean.LoginModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.AppUtils;
import com.weldatra.paysdk.utils.ToastUtil;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.InitResult;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class AliLoginModel {

    /**
     * Static, so each aliInit replaces the helper for every instance, and onDestroy can reach it
     * without an instance; listeners and close buttons call quitLoginPage on whatever this field
     * holds at that moment.
     */
    private static PhoneNumberAuthHelper mAlicomAuthHelper;
    private TokenResultListener mTokenListener;
    private Activity mContext;
    private InitResult mAutCheckResult;
    /**
     * Holds the result of checkEnvAvailable, which aliInit reads only to decide whether to show
     * the network toast; it stays false until a check has run.
     */
    private boolean checkRet;
    private ProgressDialog mProgressDialog;
    /**
     * Both fields are refreshed on each getToken, and ori alone chooses between the landscape and
     * portrait dialog.
     */
    Configuration mConfiguration;
    int ori;
    /**
     * Written only by updateScreenSizePort and updateScreenSizeLand, and only when their rotation
     * test passes, so they can keep values from an earlier call or the initial 0.
     */
    private int mScreenWidthDp = 0;
    private int mScreenHeightDp = 0;
    /** Static, so the answer that the game hands to MCApiFactory reaches the callback that asked. */
    private static SparseArray<PermissionCallback> mPerMissionCallbackCache;
    /**
     * Never reassigned, so every request uses key 0 in the callback cache.
     */
    private int mCurrentPermissionRequestCode = 0;
    /**
     * May be null; the preload callbacks then skip recording the result.
     */
    LoginModel.LoginMethod loginMethod;

    /**
     * Only stores the activity and the login method; the activity is later used for UI-thread
     * posting, dialogs, resource lookups and permission requests, and nothing touches the SDK
     * until aliInit.
     */
    public AliLoginModel(Activity mContext, LoginModel.LoginMethod loginMethod) {
        this.mContext = mContext;
        this.loginMethod = loginMethod;
    }

    public void aliInit(){
        // Both callbacks move to the UI thread with runOnUiThread, so dismissing the spinner and
        // quitting the page happen there whatever thread the SDK calls them on.
        mTokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(final String ret) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();

                        TokenRet tokenRet = null;
                        try {
                            // If parsing throws, tokenRet stays null, so nothing is reported and
                            // the login page stays open, although the spinner is already hidden.
                            tokenRet = JSON.parseObject(ret, TokenRet.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A result whose code equals "600001" is skipped in the same way; any
                        // other parsed result posts 166 with the token and closes the page.
                        if (tokenRet != null && !"600001".equals(tokenRet.getCode())) {
                            String token = tokenRet.getToken();
                            noticeResult(166, token);
                            mAlicomAuthHelper.quitLoginPage();
                        }
                    }
                });
            }

            @Override
            public void onTokenFailed(final String ret) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        mAlicomAuthHelper.hideLoginLoading();
                        try {
                            // The error text is the "msg" field, and optString gives an empty
                            // string when that field is absent; text that is not JSON lands in the
                            // catch, so no 165 is posted and the page is not quit.
                            JSONObject jsonObject = new JSONObject(ret);
                            String msg = jsonObject.optString("msg");
                            noticeResult(165, msg);
                            mAlicomAuthHelper.quitLoginPage();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // The same listener is given here and again to setAuthListener below, so both paths report
        // through it.
        mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(mContext, mTokenListener);
        mAlicomAuthHelper.setAuthSDKInfo(MCHConstant.getInstance().getReg_token());
        mAlicomAuthHelper.setDebugMode(true);

        // Only READ_PHONE_STATE is checked, but if it is missing both it and
        // WRITE_EXTERNAL_STORAGE are requested; on M and later the request returns at once, so
        // setAuthListener and accelerateLoginPage run before the user answers.
        if (ActivityCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
            requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                @Override
                public void onPermissionGranted(boolean isAlwaysDenied) {
                    // checkRet is only updated here once permission is confirmed, and only then
                    // tested.
                    checkRet = mAlicomAuthHelper.checkEnvAvailable();
                    if (!checkRet) {
                        ToastUtil.showToast(mContext, "当前网络不支持，请检测蜂窝网络后重试！");
                    }
                }
                // On denial only a toast appears, and checkEnvAvailable is never called, so
                // checkRet keeps its earlier value.
                public void onPermissionDenied(boolean isAlwaysDenied) {
                    Toast.makeText(mContext, "请允许相关权限", Toast.LENGTH_LONG).show();
                }
            });
        }else {
            checkRet = mAlicomAuthHelper.checkEnvAvailable();
            if (!checkRet) {
                ToastUtil.showToast(mContext, "当前网络不支持，请检测蜂窝网络后重试！");
            }
        }
        mAlicomAuthHelper.setAuthListener(mTokenListener);

        // Milliseconds given to the SDK for preloading the login page.
        int accelerateLoginPageTimeout = 5000;
        mAlicomAuthHelper.accelerateLoginPage(accelerateLoginPageTimeout, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(final String ret) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A successful preload marks the login method as able to use one-tap
                        // login, and a failed one clears it; the failure code is ignored.
                        if(loginMethod!=null){
                            loginMethod.setAliLogin(true);
                        }
                    }
                });
            }
            @Override
            public void onTokenFailed(String code, final String ret) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(loginMethod!=null){
                            loginMethod.setAliLogin(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs aliInit to have created the helper. The handler stored here is the one noticeResult
     * posts to, so a later getToken with another handler redirects every result reported after it.
     */
    public void getToken(Handler handler) {
        this.mHandler = handler;
        mConfiguration = mContext.getResources().getConfiguration(); //获取设置的配置信息
        ori = mConfiguration.orientation; //获取屏幕方向
        // Any orientation other than landscape, including undefined, gets the portrait dialog.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            configLoginTokenLandDialog();
        } else {
            configLoginTokenPortDialog();
        }
        int timeOut = 5000;
        // The spinner goes up before the request, and either listener callback hides it; because
        // it is cancelable, the user can dismiss it while the request is still running.
        showLoadingDialog("正在请求登录Token");
        mAlicomAuthHelper.getLoginToken(mContext, timeOut);
    }

    /**
     * 显示加载对话框
     *
     * @param message 显示文字
     */
    public void showLoadingDialog(String message) {
        // One dialog is created lazily and reused, and each call only replaces its message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    public void hideLoadingDialog() {
        // Does nothing when no dialog exists or it is already dismissed, so both listener
        // callbacks can call it unconditionally.
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    /**
     * In the code shown, isAlwaysDenied is passed false on every path.
     */
    public interface PermissionCallback{
        /**
         * 权限申请成功的回调
         */
        void onPermissionGranted(boolean isAlwaysDenied);
        /**
         * 权限申请失败的回调
         */
        void onPermissionDenied(boolean isAlwaysDenied);
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void requestPermission(String[] permissions, PermissionCallback callback) {
        // Starts at 0, which equals PERMISSION_GRANTED, and becomes -1 if any permission is
        // missing. Example: {READ_PHONE_STATE granted, WRITE_EXTERNAL_STORAGE missing} gives -1,
        // so a request is made.
        int permissionsGranted = 0;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = -1;
            }
        }
        // When all permissions are already held and a callback exists, it is called synchronously
        // with false before this method returns.
        if (permissionsGranted == PackageManager.PERMISSION_GRANTED && callback != null) {
            callback.onPermissionGranted(false);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mPerMissionCallbackCache == null) {
                    mPerMissionCallbackCache = new SparseArray<>();
                }
                // The request code is never changed here, so each new callback replaces the
                // previous one under key 0; a null callback is stored as well when permissions are
                // missing. onRequestPermissionsResult hands the answer to it.
                mPerMissionCallbackCache.put(mCurrentPermissionRequestCode, callback);
                mContext.requestPermissions(permissions, mCurrentPermissionRequestCode);
            } else {
                // Below M no runtime request is made here, and the callback hears a denial
                // instead.
                if (callback != null) {
                    callback.onPermissionDenied(false);
                }
            }
        }
    }

    /**
     * 权限申请结果, handed on by MCApiFactory.onRequestPermissionResult: the callback cached under
     * the request code hears whether every permission was granted.
     */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionCallback callback = mPerMissionCallbackCache == null ? null : mPerMissionCallbackCache.get(requestCode);
        if (callback == null || grantResults == null) {
            return;
        }
        // The entry is removed before the callback runs, so a second result for the same code
        // finds nothing and returns. An empty grantResults array skips the loop and is reported as
        // granted.
        mPerMissionCallbackCache.remove(requestCode);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionDenied(false);
                return;
            }
        }
        callback.onPermissionGranted(false);
    }

    /**
     * Earlier registered XML and view configs are removed first, so repeated getToken calls do not
     * stack custom views on the page.
     */
    private void configLoginTokenPortDialog() {
        mAlicomAuthHelper.removeAuthRegisterXmlConfig();
        mAlicomAuthHelper.removeAuthRegisterViewConfig();

        // On API 26 the page is given BEHIND, which updateScreenSizePort resolves to the
        // activity's own requested orientation; every other version gets sensor portrait.
        int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        updateScreenSizePort(screenOrientation);

        // Example: a 360x640 dp screen gives a 288x416 dialog; with half height 208, the login
        // button is placed at 158, the slogan at 58, the number at 108 and the switch text at 228.
        int dialogWidth = (int) (mScreenWidthDp * 0.8f);
        int dialogHeight = (int) (mScreenHeightDp * 0.65f);

        int logBtnOffsetY = 50;
        int sloganOffsetY = 150;
        int switchOffsetY = 20;

        mAlicomAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(mContext.getResources().getIdentifier("custom_port_dialog_action_bar", "layout", mContext.getPackageName()), new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        findViewById(mContext.getResources().getIdentifier("btn_close", "id", mContext.getPackageName())).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                noticeResult(165, "");
                                mAlicomAuthHelper.quitLoginPage();
                            }
                        });
                    }
                })
                .build());
        // The privacy link points at the protocol URL from MCHConstant, and the checkbox is
        // hidden.
        mAlicomAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("《隐私政策》", MCHConstant.getInstance().getPrivacy_protocol())
                .setAppPrivacyColor(Color.WHITE,Color.parseColor("#de162f"))
                .setPrivacyState(false)
                .setCheckboxHidden(true)
                .setNavHidden(true)
                .setWebNavColor(Color.WHITE)
                .setNavColor(Color.parseColor("#B3000000"))
                .setNavReturnImgPath("mch_close")
                .setWebNavReturnImgPath("mch_back_icon")
                .setWebNavTextColor(Color.WHITE)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogoHidden(true)
                .setNavReturnHidden(false)
                .setNavReturnImgWidth(18)
                .setNavReturnImgHeight(18)
                .setLogBtnOffsetY(dialogHeight / 2 - logBtnOffsetY)
                .setSloganOffsetY(dialogHeight / 2 - sloganOffsetY)
                .setSloganTextSize(16)
                .setSloganTextColor(Color.WHITE)
                .setNumberColor(Color.WHITE)
                .setNumberSize(80)
                .setNumFieldOffsetY(dialogHeight / 2 - 100)
                .setSwitchOffsetY(dialogHeight / 2 + switchOffsetY)
                .setSwitchAccTextSize(15)
                .setSwitchAccText("验证码登录")
                .setSwitchAccTextColor(Color.WHITE)
                .setPageBackgroundPath("dialog_page_background")
                .setNumberSize(17)
                .setLogBtnHeight(42)
                .setLogBtnTextSize(20)
                .setLogBtnWidth(220)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnBackgroundPath("mch_button_color_selector")
                .setDialogWidth(dialogWidth)
                .setDialogHeight(dialogHeight)
                .setDialogBottom(false)
                .setScreenOrientation(screenOrientation)
                .create());
    }


    /**
     * Landscape counterpart of configLoginTokenPortDialog: it clears earlier custom configs, sizes
     * the dialog from the stored screen dp and registers the same close button.
     */
    private void configLoginTokenLandDialog() {
        mAlicomAuthHelper.removeAuthRegisterXmlConfig();
        mAlicomAuthHelper.removeAuthRegisterViewConfig();

        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        // On Android O the activity itself is set to sensor landscape and the auth page is given
        // BEHIND, so it follows that activity.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        updateScreenSizeLand(screenOrientation);

        // Example: an 800x360 dp screen gives 440 x 252; (int) truncates before halving, so
        // toYoffset_dp is 126 - 50 = 76, with the number at 16, the login button at 51 and the
        // switch text at 111.
        double dialogWidth = mScreenWidthDp * 0.55;
        double dialogHeight = mScreenHeightDp * 0.7;

        int toYoffset_dp = (int) dialogHeight / 2 - 50;

        // The same portrait action-bar layout is used here, and its close button posts 165 with an
        // empty text.
        mAlicomAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(mContext.getResources().getIdentifier("custom_port_dialog_action_bar", "layout", mContext.getPackageName()), new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        findViewById(mContext.getResources().getIdentifier("btn_close", "id", mContext.getPackageName())).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                noticeResult(165, "");
                                mAlicomAuthHelper.quitLoginPage();
                            }
                        });

                    }
                })

                .build());

        // The number row and login button are centered horizontally, and their vertical places all
        // come from toYoffset_dp.
        mAlicomAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("《隐私政策》", MCHConstant.getInstance().getPrivacy_protocol())
                .setAppPrivacyColor(Color.WHITE,Color.parseColor("#de162f"))
                .setNavHidden(true)
                .setCheckboxHidden(true)
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setSwitchAccHidden(false)
                .setNumberLayoutGravity(Gravity.CENTER)
                .setNumFieldOffsetY(toYoffset_dp - 60)
                .setPrivacyOffsetY_B(20)
                .setPageBackgroundPath("dialog_page_background")
                .setLogBtnOffsetY(toYoffset_dp - 25)
                .setLogBtnMarginLeftAndRight(0)
                .setLogBtnWidth(174)
                .setLogBtnLayoutGravity(Gravity.CENTER)
                .setLogBtnHeight(48)
                .setDialogWidth((int) dialogWidth)
                .setDialogHeight((int) dialogHeight)
                .setDialogBottom(false)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setProtocolGravity(Gravity.CENTER_VERTICAL)
                .setScreenOrientation(screenOrientation)
                .setWebNavReturnImgPath("mch_back_icon")
                .setWebNavTextColor(Color.WHITE)
                .setWebNavColor(Color.WHITE)
                .setNavColor(Color.parseColor("#B3000000"))
                .setNavReturnImgPath("mch_close")
                .setLogoHidden(true)
                .setNavReturnHidden(false)
                .setNavReturnImgWidth(18)
                .setNavReturnImgHeight(18)
                .setSloganTextSize(16)
                .setSloganTextColor(Color.WHITE)
                .setNumberColor(Color.WHITE)
                .setNumberSize(80)
                .setSwitchAccTextSize(15)
                .setSwitchAccText("验证码登录")
                .setSwitchAccTextColor(Color.WHITE)
                .setSwitchOffsetY(toYoffset_dp + 35)
                .setPageBackgroundPath("dialog_page_background")
                .setNumberSize(17)
                .setLogBtnHeight(42)
                .setLogBtnTextSize(20)
                .setLogBtnWidth(220)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnBackgroundPath("mch_button_color_selector")
                .create());
    }

    /**
     * Reads the current display size in pixels, converts it to dp through AppUtils, and stores it
     * only when the dialog will be portrait.
     */
    private void updateScreenSizePort(int screenOrientation) {
        int screenHeightDp = AppUtils.px2dp(mContext.getApplicationContext(), AppUtils.getPhoneHeightPixels(mContext));
        int screenWidthDp = AppUtils.px2dp(mContext.getApplicationContext(), AppUtils.getPhoneWidthPixels(mContext));

        int rotation =mContext.getWindowManager().getDefaultDisplay().getRotation();
        // SCREEN_ORIENTATION_BEHIND is replaced by the activity's own requested orientation before
        // the portrait test.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            screenOrientation = mContext.getRequestedOrientation();
        }
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
            // Display rotation 2 is 180 degrees, so forcing it makes any portrait request store
            // the sizes whatever the real rotation is.
            rotation = 2;
        }
        // Sizes are stored for a portrait request or a portrait display rotation (0 or 2);
        // otherwise mScreenWidthDp and mScreenHeightDp keep their earlier values, which start at 0
        // and give a 0-sized dialog.
        if (rotation == 0 || rotation == 2) {
            mScreenWidthDp = screenWidthDp;
            mScreenHeightDp = screenHeightDp;
        }
    }

    /**
     * Stores the dp sizes only when the resolved request is a landscape one or the display is at
     * rotation 1 (90 degrees); a display at rotation 3 with a non-landscape request leaves the
     * earlier values, starting from 0.
     */
    private void updateScreenSizeLand(int screenOrientation) {
        int screenHeightDp = AppUtils.px2dp(mContext.getApplicationContext(), AppUtils.getPhoneHeightPixels(mContext));
        int screenWidthDp = AppUtils.px2dp(mContext.getApplicationContext(), AppUtils.getPhoneWidthPixels(mContext));
        int rotation = mContext.getWindowManager().getDefaultDisplay().getRotation();
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            screenOrientation = mContext.getRequestedOrientation();
        }
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
            rotation = 1;
        }
        if (rotation == 1) {
            mScreenWidthDp = screenWidthDp;
            mScreenHeightDp = screenHeightDp;
        }
    }

    /**
     * Releases the shared static helper; the field keeps its reference until the next aliInit
     * replaces it.
     */
    public static void onDestroy() {
        if (mAlicomAuthHelper != null) {
            mAlicomAuthHelper.onDestroy();
        }
    }


    /**
     * Set only by getToken; noticeResult drops every result while it is null.
     */
    Handler mHandler;
    /**
     * Posts the code as what and the payload as obj, so the handler's looper receives the 166
     * token or the 165 error text in order.
     */
    private void noticeResult(int key, Object info) {
        Message msg = new Message();
        msg.what = key;
        msg.obj = info;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

}

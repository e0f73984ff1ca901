// Stand-in for the one-tap phone-number sign-in SDK's com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
// (a sign-in service, served by no registry). Own code, written from the caller AliLoginModel.
// There is no carrier gateway: the "token" is "pn-" + the hex of the UTF-8 bytes of the device's line
// number (TelephonyManager.getLine1Number()), which the platform server stand-in decodes back.
// Without a readable line number, the environment is unavailable and getLoginToken reports a failure.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAuthHelper {

    private static final String TAG = "PhoneNumberAuthHelper";

    /** The token (or the pre-login) succeeded. */
    public static final String CODE_SUCCESS = "600000";
    /** The sign-in page is open and waits for the user (AliLoginModel waits past this code). */
    public static final String CODE_PAGE_SHOWN = "600001";
    /** No line number can be read on this device (no SIM number, or READ_PHONE_STATE not granted). */
    public static final String CODE_NO_NUMBER = "600010";

    private static PhoneNumberAuthHelper instance;

    private Context context;
    private TokenResultListener tokenListener;
    private String sdkInfo;
    private boolean debugMode;
    private AuthUIConfig uiConfig;
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<AuthRegisterXmlConfig>();
    private final List<AuthRegisterXmlConfig> attached = new ArrayList<AuthRegisterXmlConfig>();

    private PhoneNumberAuthHelper() {
    }

    /** The one helper; the Context and listener given last are the ones used. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        Context app = context.getApplicationContext();
        instance.context = app != null ? app : context;
        instance.tokenListener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String info) {
        this.sdkInfo = info;
        log("setAuthSDKInfo " + (info == null || info.isEmpty() ? "(empty)" : "(" + info.length() + " chars)"));
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.tokenListener = listener;
    }

    /** True when the device's line number can be read. */
    public boolean checkEnvAvailable() {
        boolean available = lineNumber(context) != null;
        log("checkEnvAvailable " + available);
        return available;
    }

    /** Checks ahead that a number is there; the result goes to the listener on the main looper. */
    public void accelerateLoginPage(int timeoutMs, final PreLoginResultListener listener) {
        final String number = lineNumber(context);
        log("accelerateLoginPage " + (number != null));
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (number != null) {
                    listener.onTokenSuccess(json(CODE_SUCCESS, "预取号成功", null));
                } else {
                    listener.onTokenFailed(CODE_NO_NUMBER, json(CODE_NO_NUMBER, "未获取到本机号码", null));
                }
            }
        });
    }

    /**
     * Opens the sign-in page (the registered custom layouts are inflated and their delegates called)
     * and, as the user confirming it, reports the token; both through the token listener on the main
     * looper: first CODE_PAGE_SHOWN, then CODE_SUCCESS with the token. Without a line number: a
     * failure with CODE_NO_NUMBER.
     */
    public void getLoginToken(Context ctx, int timeoutMs) {
        final TokenResultListener listener = tokenListener;
        final String number = lineNumber(ctx != null ? ctx : context);
        log("getLoginToken " + (number != null));
        if (number == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onTokenFailed(json(CODE_NO_NUMBER, "未获取到本机号码", null));
                    }
                }
            });
            return;
        }
        openPage(ctx != null ? ctx : context);
        final String token = "pn-" + hex(number.getBytes(StandardCharsets.UTF_8));
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTokenSuccess(json(CODE_PAGE_SHOWN, "授权页已打开", null));
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTokenSuccess(json(CODE_SUCCESS, "获取token成功", token));
                }
            }
        });
    }

    /** Closes the sign-in page. */
    public void quitLoginPage() {
        log("quitLoginPage");
        for (AuthRegisterXmlConfig config : attached) {
            if (config.getDelegate() != null) {
                config.getDelegate().attach(null);
            }
        }
        attached.clear();
    }

    /** Hides the page's loading mark (the stand-in's page shows none). */
    public void hideLoginLoading() {
        log("hideLoginLoading");
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        if (config != null) {
            xmlConfigs.add(config);
        }
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    /** Drops custom views added in code (the stand-in keeps none: no caller adds any). */
    public void removeAuthRegisterViewConfig() {
        log("removeAuthRegisterViewConfig");
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.uiConfig = config;
    }

    /** Releases the helper; a later getInstance makes a new one. */
    public void onDestroy() {
        log("onDestroy");
        quitLoginPage();
        tokenListener = null;
        xmlConfigs.clear();
        synchronized (PhoneNumberAuthHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void openPage(Context ctx) {
        quitLoginPage();
        for (AuthRegisterXmlConfig config : xmlConfigs) {
            if (config.getLayoutId() == 0 || config.getDelegate() == null) {
                continue;
            }
            try {
                FrameLayout parent = new FrameLayout(ctx);
                View view = LayoutInflater.from(ctx).inflate(config.getLayoutId(), parent, false);
                attached.add(config);
                config.getDelegate().attach(view);
            } catch (RuntimeException e) {
                Log.w(TAG, "custom layout " + config.getLayoutId() + " could not be placed: " + e);
            }
        }
        log("page open, ui config " + uiConfig);
    }

    private static String lineNumber(Context ctx) {
        if (ctx == null) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null || number.isEmpty() ? null : number;
        } catch (SecurityException e) {
            Log.w(TAG, "line number not readable: " + e.getMessage());
            return null;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private static String json(String code, String msg, String token) {
        try {
            JSONObject o = new JSONObject();
            o.put("code", code);
            o.put("msg", msg);
            if (token != null) {
                o.put("token", token);
            }
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void log(String text) {
        if (debugMode) {
            Log.d(TAG, text);
        } else {
            Log.i(TAG, text);
        }
    }
}

package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.weldatra.paysdk.bean.LoginModel;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.http.process.VerificationCodeProcess;
import com.weldatra.paysdk.server.MCHLunXunService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/** The login jobs: account and password, saved account, guest, notice, phone code, one-tap phone number. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestBase {
    private final List<GPUserResult> results = new ArrayList<>();
    private int taken;

    @Test
    public void accountLoginReportsTheUserAndStartsThePushChannel() {
        String userId = server.registerAccount("player01", "secret01");
        GPUserResult result = loginWithPassword("player01", "secret01");

        assertEquals(1, result.getmErrCode());
        assertEquals(userId, result.getAccountNo());
        assertFalse(result.getToken().isEmpty());
        waitLater("push connection", () -> server.pushConnected(userId));
        assertEquals(userId, last(server.requests("OldUserInfoUrl")).get("user_id"));
        assertEquals(MCHLunXunService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loginDialogReportsEmptyFieldsWrongPasswordAndTheBackKey() {
        server.registerAccount("player03", "secret03");
        Fragment login = openLoginDialog();
        type(login, "qw_login_account", "player03");
        click(login, "qw_login_button");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, "qw_login_password", "wrong03");
        click(login, "qw_login_button");
        assertEquals(-1, nextResult().getmErrCode());
        assertEquals("登陆结果:密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(fragment("MCTipDialog"));

        login = openLoginDialog();
        ((DialogFragment) login).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, nextResult().getmErrCode());
    }

    @Test
    public void savedAccountLogsInByThePopupAndReportsTheLastSession() throws Exception {
        String userId = server.registerAccount("player02", "secret02");
        loginWithPassword("player02", "secret02");
        Thread.sleep(1100);
        MCApiFactory.getMCApi().unregister(activity);

        MCApiFactory.getMCApi().startlogin(activity, results::add);
        waitFor("popup", () -> popupShowing());
        GPUserResult result = nextResult();

        assertEquals(1, result.getmErrCode());
        assertEquals(userId, result.getAccountNo());
        assertEquals(1, server.onlineTimes(userId).size());
    }

    @Test
    public void guestButtonLogsInTheDevicesGuestAndItsSavedPasswordLogsInByThePopup() {
        newDevice();
        click(openChooseDialog(), "qw_toyouke_choose");
        GPUserResult result = nextResult();
        String sysId = last(server.requests("LoginUrl")).get("account");

        assertEquals(1, result.getmErrCode());
        assertEquals(server.userIdOf(sysId), result.getAccountNo());
        assertNotNull(fragment("PlatformLoginYoukeDialog"));

        MCApiFactory.getMCApi().startlogin(activity, results::add);
        waitFor("popup", () -> popupShowing());
        GPUserResult again = nextResult();
        assertEquals(1, again.getmErrCode());
        assertEquals(result.getAccountNo(), again.getAccountNo());
    }

    @Test
    public void nonForcedLoginGetsTheGuestIdThenAsksForTheLoginWithoutAKeptPassword() {
        newDevice();
        MCApiFactory.getMCApi().login(activity);
        waitLater("login dialog", () -> fragment("PlatformLoginDialog") != null);

        String sysId = PersonalCenterModel.getInstance().channelAndGame.getSysid();
        assertTrue(sysId.startsWith("yk"));
        assertNotNull(server.userIdOf(sysId));
    }

    @Test
    public void refusedGuestLoginIsToldAsAFailure() {
        server.setPublicSwitch("111110110101");
        try {
            MCApiFactory.getMCApi().login(activity);
            waitForToast("登录失败");
        } finally {
            server.setPublicSwitch(PlatformServer.DEFAULT_PUBLIC_SWITCH);
        }
    }

    @Test
    public void noticeOpensOnTheServersNoticePageAfterLogin() {
        server.registerAccount("player04", "secret04");
        server.setNotice("今晚维护");
        try {
            assertEquals(1, loginWithPassword("player04", "secret04").getmErrCode());
            waitLater("notice dialog", () -> fragment("PlatformGongGaoDialog") != null);
            WebView page = view(fragment("PlatformGongGaoDialog"), "qw_wb_gonggao");
            assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.baseUrl() + "/Gonggao?"));
        } finally {
            server.setNotice("");
        }
    }

    @Test
    public void phoneCodeFromTheServerLogsIn() {
        String phone = "13800138000";
        LoginModel model = new LoginModel(activity, results::add);
        String code = sendCode(phone);
        assertTrue(model.checkYzmLogin(phone, code));
        model.startUserYzmLogin(phone, code, "");

        GPUserResult result = nextResult();
        assertEquals(1, result.getmErrCode());
        assertEquals(server.userIdOf(phone), result.getAccountNo());
    }

    @Test
    public void phoneCodeErrorsShowTheirMessages() {
        String phone = "13800138001";
        LoginModel model = new LoginModel(activity, results::add);
        assertFalse(model.checkYzmLogin(phone, ""));
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        String code = sendCode(phone);
        String wrong = code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');
        model.startUserYzmLogin(phone, wrong, "");
        waitForToast("验证码错误");
        assertTrue(results.isEmpty());
    }

    @Test
    public void oneTapLoginMakesThePhonesAccountAndItsTokenLogsInAgain() {
        String phone = "13900139000";
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
        click(openLoginDialog(), "qw_login_register");
        GPUserResult result = nextResult();
        assertEquals(1, result.getmErrCode());
        assertEquals(server.userIdOf(phone), result.getAccountNo());

        MCApiFactory.getMCApi().startlogin(activity, results::add);
        waitFor("popup", () -> popupShowing());
        GPUserResult again = nextResult();
        assertEquals(1, again.getmErrCode());
        assertEquals(result.getAccountNo(), again.getAccountNo());
        assertEquals(2, server.requests("AliLoginAutoUrl").stream().filter(p -> phone.equals(p.get("account"))).count());
    }

    // ---------------------------------------------------------------- helpers

    /** startlogin, then the login dialog (through the choose dialog when that one opens). */
    private Fragment openLoginDialog() {
        MCApiFactory.getMCApi().startlogin(activity, results::add);
        waitFor("a login dialog", () -> fragment("PlatformLoginDialog") != null || fragment("PlatformChooseDialog") != null);
        if (fragment("PlatformLoginDialog") == null) {
            click(fragment("PlatformChooseDialog"), "qw_tologin_choose");
        }
        assertNotNull(fragment("PlatformLoginDialog"));
        return fragment("PlatformLoginDialog");
    }

    /** startlogin, then the choose dialog (through the login dialog's back arrow when that one opens). */
    private Fragment openChooseDialog() {
        MCApiFactory.getMCApi().startlogin(activity, results::add);
        waitFor("a login dialog", () -> fragment("PlatformLoginDialog") != null || fragment("PlatformChooseDialog") != null);
        if (fragment("PlatformChooseDialog") == null) {
            click(fragment("PlatformLoginDialog"), "qw_login_back");
        }
        assertNotNull(fragment("PlatformChooseDialog"));
        return fragment("PlatformChooseDialog");
    }

    private GPUserResult loginWithPassword(String account, String password) {
        Fragment login = openLoginDialog();
        type(login, "qw_login_account", account);
        type(login, "qw_login_password", password);
        click(login, "qw_login_button");
        return nextResult();
    }

    /** The next result the game's observer got; the clock runs on (the SDK's delays pass). */
    private GPUserResult nextResult() {
        waitLater("login result", () -> results.size() > taken);
        return results.get(taken++);
    }

    /** Asks the server for an SMS code for the phone (as the SDK's get-code button does); returns it. */
    private String sendCode(String phone) {
        VerificationCodeProcess process = new VerificationCodeProcess(activity);
        process.setPhone(phone);
        process.post(new Handler(Looper.getMainLooper()));
        waitFor("SMS code", () -> server.smsCode(phone) != null);
        return server.smsCode(phone);
    }

    /** A device id of its own, so the stand-in makes a new guest for this test. */
    private void newDevice() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + System.nanoTime());
    }

    private boolean popupShowing() {
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing();
    }

    /** Like waitFor, but lets the main looper's clock run, so posted delays pass. */
    private static void waitLater(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}

package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weldatra.paysdk.bean.DoRelogin;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.entity.ChannelAndGameinfo;
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.http.process.VisitorLoginProcess;
import com.weldatra.paysdk.utils.PreSharedManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/** Registration: by account, by phone, with a real name, finding a password, upgrading a guest. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends SdkTestBase {
    private static final String LOGIN = "PlatformLoginDialog";
    private static final String REGISTER = "PlatformDoubleRegisterDialog";
    private static final String IDCARD = "PlatformIdcardDialog";
    private static final String FIND_PWD = "PlatformFindPwdDialog";

    private final List<GPUserResult> results = new ArrayList<>();

    /** A fresh game session: nobody logged in, switches as a new process has them. */
    @Before
    public void freshSession() {
        PersonalCenterModel.getInstance().channelAndGame = new ChannelAndGameinfo();
        MCHConstant.getInstance().setYkUi("0");
        MCHConstant.getInstance().setXieyi("");
        server.setPublicSwitch(PlatformServer.DEFAULT_PUBLIC_SWITCH);
    }

    @Test
    public void registerByAccountLogsIn() {
        startLogin();
        click(fragment(LOGIN), "qw_login_quick_register");
        Fragment register = shown(REGISTER);
        type(register, "qw_account_rg_et_account", "newuser01");
        type(register, "qw_account_rg_et_pw", "secret01");
        click(register, "qw_register_zc");

        until("login result", () -> results.size() == 1);
        assertEquals(1, results.get(0).getmErrCode());
        assertEquals(server.userIdOf("newuser01"), results.get(0).getAccountNo());
    }

    @Test
    public void accountRegistrationRefusals() {
        server.registerAccount("takenuser", "secret01");
        int registrations = server.requests("RegisterUrl").size();
        MCHConstant.getInstance().setYkUi("1");
        startLogin("PlatformChooseDialog");
        click(fragment("PlatformChooseDialog"), "qw_toregister_choose");
        Fragment register = shown(REGISTER);

        type(register, "qw_account_rg_et_account", "takenuser");
        click(register, "qw_register_zc");
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());

        type(register, "qw_account_rg_et_pw", "bad pw");
        click(register, "qw_register_zc");
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());

        type(register, "qw_account_rg_et_account", "abc");
        type(register, "qw_account_rg_et_pw", "secret01");
        click(register, "qw_register_zc");
        assertEquals("账号格式不正确", ShadowToast.getTextOfLatestToast());

        ((CheckBox) view(register, "mch_xieyi_check_quick")).setChecked(false);
        click(register, "qw_register_zc");
        assertEquals("请阅读并勾选用户协议！", ShadowToast.getTextOfLatestToast());

        ((CheckBox) view(register, "mch_xieyi_check_quick")).setChecked(true);
        type(register, "qw_account_rg_et_account", "takenuser");
        click(register, "qw_register_zc");
        until("server message", () -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(registrations, server.requests("RegisterUrl").size());
        assertTrue(results.isEmpty());
    }

    @Test
    public void registerByPhoneWithTheTextedCode() {
        startLogin();
        click(fragment(LOGIN), "qw_login_register");
        Fragment register = shown(REGISTER);
        type(register, "qw_phone_rg_et_phone", "13800138001");
        click(register, "qw_phone_rg_get_yzm");
        until("code sent", () -> server.smsCode("13800138001") != null);
        Button getCode = view(register, "qw_phone_rg_get_yzm");
        until("countdown", () -> !getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("\\d+"));

        type(register, "qw_phone_rg_et_pw", "secret01");
        type(register, "qw_phone_rg_et_yzm", wrong(server.smsCode("13800138001")));
        click(register, "qw_register_zc");
        until("server message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(register, "qw_phone_rg_et_yzm", server.smsCode("13800138001"));
        click(register, "qw_register_zc");
        until("login result", () -> results.size() == 1);
        assertEquals(1, results.get(0).getmErrCode());
        assertEquals(server.userIdOf("13800138001"), results.get(0).getAccountNo());
    }

    @Test
    public void realNameGoesWithTheAccountRegistration() {
        server.setPublicSwitch("111111111001"); // real name on, no trial
        startLogin();
        click(fragment(LOGIN), "qw_login_quick_register");
        Fragment register = shown(REGISTER);
        type(register, "qw_account_rg_et_account", "realname01");
        type(register, "qw_account_rg_et_pw", "secret01");
        click(register, "qw_register_zc");

        Fragment idcard = shown(IDCARD);
        assertNull("no try button", view(idcard, "qw_idcard_shiwan"));
        type(idcard, "qw_idcard_num", "11010519491231002X");
        click(idcard, "qw_idcard_tijiao");
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
        type(idcard, "qw_idcard_name", "张三");
        click(idcard, "qw_idcard_tijiao");

        until("login result", () -> results.size() == 1);
        assertEquals(1, results.get(0).getmErrCode());
        assertEquals("张三/11010519491231002X", server.realName("realname01"));
    }

    @Test
    public void trialSkipsTheRealNameOfAPhoneRegistration() {
        server.setPublicSwitch("111111111101"); // real name on, trial on
        startLogin();
        click(fragment(LOGIN), "qw_login_register");
        Fragment register = shown(REGISTER);
        type(register, "qw_phone_rg_et_phone", "13800138002");
        click(register, "qw_phone_rg_get_yzm");
        until("code sent", () -> server.smsCode("13800138002") != null);
        type(register, "qw_phone_rg_et_pw", "secret01");
        type(register, "qw_phone_rg_et_yzm", server.smsCode("13800138002"));
        click(register, "qw_register_zc");

        Fragment idcard = shown(IDCARD);
        assertEquals(View.VISIBLE, view(idcard, "qw_idcard_shiwan").getVisibility());
        click(idcard, "qw_idcard_shiwan");
        until("login result", () -> results.size() == 1);
        assertEquals(1, results.get(0).getmErrCode());
        assertNotNull(server.userIdOf("13800138002"));
        assertNull(server.realName("13800138002"));
    }

    @Test
    public void findPasswordThenLogInWithTheNewOne() {
        server.registerAccount("forgetful", "oldpass1", "13900139001");
        startLogin();
        click(fragment(LOGIN), "qw_login_forget");
        Fragment find = shown(FIND_PWD);
        type(find, "qw_findpassword_phone", "forgetful");
        click(find, "qw_findpwd_yzm");
        until("code sent", () -> server.smsCode("forgetful") != null);
        type(find, "qw_findpassword_yzm", server.smsCode("forgetful"));
        click(find, "qw_findpwd_button");
        until("new password step", () -> view(find, "qw_ll_findpwd_pwd").getVisibility() == View.VISIBLE);
        type(find, "qw_findpwd_pwd", "newpass1");
        type(find, "qw_findpwd_pwd2", "newpass1");
        click(find, "qw_findpwd_button");

        until("back at the login dialog", () -> fragment(FIND_PWD) == null && fragment(LOGIN) != null);
        assertEquals("forgetful", ((TextView) view(fragment(LOGIN), "qw_login_account")).getText().toString());
        int codes = server.requests("VerificationCodeUrl").size();
        ((CheckBox) view(fragment(LOGIN), "qw_login_remember")).setChecked(false);
        logIn("newpass1");
        until("new password accepted", () -> results.size() == 1);
        assertEquals(1, results.get(0).getmErrCode());
        // the user info answer of this login sends no find-password code of its own
        until("user info", () -> "13900139001".equals(PersonalCenterModel.getInstance().getPhone()));
        settle();
        assertEquals(codes, server.requests("VerificationCodeUrl").size());

        startLogin();
        logIn("oldpass1");
        until("old password refused", () -> results.size() == 2);
        assertEquals(-1, results.get(1).getmErrCode());
    }

    @Test
    public void guestIdInTheSessionRegistersAsThatGuest() {
        String guest = makeGuest(); // the guest request keeps the password in the session (syspwd); the id goes beside it
        PersonalCenterModel.getInstance().channelAndGame.setSysid(guest);
        int registrations = server.requests("RegisterUrl").size();
        startLogin();
        click(fragment(LOGIN), "qw_login_quick_register");
        Fragment register = shown(REGISTER);
        type(register, "qw_account_rg_et_account", "fromguest1");
        type(register, "qw_account_rg_et_pw", "secret01");
        click(register, "qw_register_zc");

        until("registration", () -> server.requests("RegisterUrl").size() > registrations);
        Map<String, String> sent = last("RegisterUrl");
        assertEquals(guest, sent.get("sys_id"));
        assertEquals("guestpw1", sent.get("sys_pwd"));
        assertEquals("", sent.get("tg_id"));
        assertEquals("", sent.get("realname"));
        until("login result", () -> results.size() == 1);
        assertEquals(server.userIdOf(guest), server.userIdOf("fromguest1"));
    }

    @Test
    public void guestUpgradeCallsTheGamesReloginHook() {
        List<String> relogins = new ArrayList<>();
        DoRelogin hook = new DoRelogin();
        hook.callCP(() -> relogins.add("relogin"));
        MCApiFactory.getMCApi().outToLogin(hook);
        String guest = logInAsGuest();

        click(fragment("PlatformLoginYoukeDialog"), "mch_hint_to_register");
        Fragment upgrade = shown("PlatformYoukeRegisterDialog");
        type(upgrade, "qw_youke_register_account", "upgraded01");
        type(upgrade, "qw_youke_register_password", "secret01");
        click(upgrade, "btn_mc_platform_quickregister");

        until("relogin hook", () -> relogins.size() == 1);
        assertEquals(guest, last("RegisterUrl").get("sys_id"));
        assertEquals(server.userIdOf(guest), server.userIdOf("upgraded01"));
        assertEquals("", PersonalCenterModel.getInstance().channelAndGame.getSysid());
    }

    /** Lets the answers still on their way arrive within this test (the next one has a new Activity). */
    @After
    public void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, String> last(String endpoint) {
        List<Map<String, String>> sent = server.requests(endpoint);
        return sent.get(sent.size() - 1);
    }

    /** startlogin, then waits for the first dialog and for the public switches to arrive. */
    private void startLogin(String firstDialog) {
        MCHConstant.getInstance().setXieyi("");
        MCApiFactory.getMCApi().startlogin(activity, results::add);
        shown(firstDialog);
        until("public switches", () -> !MCHConstant.getInstance().getXieyi().isEmpty());
    }

    private void startLogin() {
        startLogin(LOGIN);
    }

    private void logIn(String password) {
        Fragment login = fragment(LOGIN);
        type(login, "qw_login_password", password);
        click(login, "qw_login_button");
    }

    /** A guest made at the stand-in by the SDK's guest request; returns its sys_id. */
    private String makeGuest() {
        String[] sysId = new String[1];
        VisitorLoginProcess process = new VisitorLoginProcess();
        process.setPassword("guestpw1");
        process.post(new Handler(Looper.getMainLooper(), msg -> {
            sysId[0] = ((UserLogin) msg.obj).getSys_id();
            return true;
        }));
        until("guest", () -> sysId[0] != null);
        return sysId[0];
    }

    /** A returning guest: startlogin logs it in after the 3 s popup and shows the guest hint. */
    private String logInAsGuest() {
        String guest = makeGuest();
        PreSharedManager.setString("logincode", "youke", activity);
        PreSharedManager.setString("ykaccount", guest, activity);
        PreSharedManager.setString("ykpassword", "guestpw1", activity);
        MCApiFactory.getMCApi().startlogin(activity, results::add);
        until("guest logged in", () -> results.size() == 1);
        assertEquals(1, results.get(0).getmErrCode());
        shown("PlatformLoginYoukeDialog");
        return guest;
    }

    private Fragment shown(String tag) {
        until(tag, () -> fragment(tag) != null && fragment(tag).getView() != null);
        return fragment(tag);
    }

    /** Like waitFor, but also moves the clock on, for the SDK's delayed steps. */
    private static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.getAsBoolean()) {
                return;
            }
            assertFalse("timed out waiting for " + what, System.currentTimeMillis() > end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }
}

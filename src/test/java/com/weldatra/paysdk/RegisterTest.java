/*
 * Drives the SDK's registration flows from `startlogin`: account and phone sign-up, the real-name
 * step, password recovery and turning a guest into an account. Each test taps through dialog
 * fragments found by tag, with `shown` waiting until a fragment's view exists, and checks the
 * server's requests, SMS codes and stored real names. The login callback fills `results`, one
 * GPUserResult per finished login. `startLogin` must come before any dialog lookup, because it
 * also waits for the public switches that the dialogs depend on.
 */
package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.dialog.PlatformDoubleRegisterDialog;
import com.weldatra.paysdk.dialog.PlatformIdcardDialog;
import com.weldatra.paysdk.dialog.PlatformNeedIdCardDialog;
import com.weldatra.paysdk.dialog.PlatformYoukeRegisterDialog;
import com.weldatra.paysdk.dialog.PlatformYoukeRegisterInfoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Registration: by account, by phone, with a real name, finding a password, upgrading a guest. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends SdkTestBase {
    /**
     * Fragment tags under which the SDK adds each dialog, used with `fragment` and `shown`.
     */
    private static final String LOGIN = "PlatformLoginDialog";
    private static final String REGISTER = "PlatformDoubleRegisterDialog";
    private static final String IDCARD = "PlatformIdcardDialog";
    private static final String FIND_PWD = "PlatformFindPwdDialog";

    /**
     * One entry per login the callback reports; error code 1 is success and -1 a refused login.
     */
    private final List<GPUserResult> results = new ArrayList<>();

    /**
     * A successful sign-up logs in at once, reporting the new account's user id as its account
     * number.
     */
    @Test
    public void registerByAccountLogsIn() {
        startLogin();
        click(fragment(LOGIN), "qw_login_quick_register");
        Fragment register = shown(REGISTER);
        type(register, "qw_account_rg_et_account", "newuser01");
        type(register, "qw_account_rg_et_pw", "secret01");
        click(register, "qw_register_zc");

        waitFor("login result", () -> results.size() == 1);
        assertEquals(1, results.get(0).getmErrCode());
        assertEquals(server.userIdOf("newuser01"), results.get(0).getAccountNo());
    }

    /**
     * Each local check refuses before anything is sent: an empty password, a password with a
     * space, a three-letter account, then an unchecked agreement. `setYkUi("1")` makes
     * `startlogin` open the choose dialog first. The taken name is refused with a server message,
     * yet no RegisterUrl request is added.
     */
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

        // The account field still holds "takenuser", so only the password's format is being
        // checked.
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
        // The existing-account answer comes from the server, so it has to be awaited.
        waitFor("server message", () -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(registrations, server.requests("RegisterUrl").size());
        assertTrue(results.isEmpty());
    }

    /**
     * Requesting a code starts a countdown that disables the button and shows the remaining
     * seconds as digits; a wrong code is refused by the server before the right one signs up.
     */
    @Test
    public void registerByPhoneWithTheTextedCode() {
        startLogin();
        click(fragment(LOGIN), "qw_login_register");
        Fragment register = shown(REGISTER);
        type(register, "qw_phone_rg_et_phone", "13800138001");
        click(register, "qw_phone_rg_get_yzm");
        waitFor("code sent", () -> server.smsCode("13800138001") != null);
        Button getCode = view(register, "qw_phone_rg_get_yzm");
        waitFor("countdown", () -> !getCode.isEnabled());
        assertTrue(getCode.getText().toString().matches("\\d+"));

        type(register, "qw_phone_rg_et_pw", "secret01");
        // `wrongCode` returns a code that differs from the one sent.
        type(register, "qw_phone_rg_et_yzm", wrongCode(server.smsCode("13800138001")));
        click(register, "qw_register_zc");
        waitFor("server message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(register, "qw_phone_rg_et_yzm", server.smsCode("13800138001"));
        click(register, "qw_register_zc");
        waitFor("login result", () -> results.size() == 1);
        assertEquals(1, results.get(0).getmErrCode());
        assertEquals(server.userIdOf("13800138001"), results.get(0).getAccountNo());
    }

    /**
     * With real name required and no trial, the ID dialog has no trial button, refuses an empty
     * name, and stores name and ID number as "name/id".
     */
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

        waitFor("login result", () -> results.size() == 1);
        assertEquals(1, results.get(0).getmErrCode());
        assertEquals("张三/11010519491231002X", server.realName("realname01"));
    }

    /**
     * With trial on, the ID step can be skipped; the account is made, but no real name is stored.
     */
    @Test
    public void trialSkipsTheRealNameOfAPhoneRegistration() {
        server.setPublicSwitch("111111111101"); // real name on, trial on
        startLogin();
        click(fragment(LOGIN), "qw_login_register");
        Fragment register = shown(REGISTER);
        type(register, "qw_phone_rg_et_phone", "13800138002");
        click(register, "qw_phone_rg_get_yzm");
        waitFor("code sent", () -> server.smsCode("13800138002") != null);
        type(register, "qw_phone_rg_et_pw", "secret01");
        type(register, "qw_phone_rg_et_yzm", server.smsCode("13800138002"));
        click(register, "qw_register_zc");

        Fragment idcard = shown(IDCARD);
        assertEquals(View.VISIBLE, view(idcard, "qw_idcard_shiwan").getVisibility());
        click(idcard, "qw_idcard_shiwan");
        waitFor("login result", () -> results.size() == 1);
        assertEquals(1, results.get(0).getmErrCode());
        assertNotNull(server.userIdOf("13800138002"));
        assertNull(server.realName("13800138002"));
    }

    /**
     * Recovery first checks the texted code and then shows the new-password step; when it finishes
     * it returns to the login dialog with the account filled in. The new password then logs in,
     * and the old one is refused with -1.
     */
    @Test
    public void findPasswordThenLogInWithTheNewOne() {
        server.registerAccount("forgetful", "oldpass1", "13900139001");
        startLogin();
        click(fragment(LOGIN), "qw_login_forget");
        Fragment find = shown(FIND_PWD);
        type(find, "qw_findpassword_phone", "forgetful");
        click(find, "qw_findpwd_yzm");
        waitFor("code sent", () -> server.smsCode("forgetful") != null);
        type(find, "qw_findpassword_yzm", server.smsCode("forgetful"));
        click(find, "qw_findpwd_button");
        waitFor("new password step", () -> view(find, "qw_ll_findpwd_pwd").getVisibility() == View.VISIBLE);
        type(find, "qw_findpwd_pwd", "newpass1");
        type(find, "qw_findpwd_pwd2", "newpass1");
        click(find, "qw_findpwd_button");

        waitFor("back at the login dialog", () -> fragment(FIND_PWD) == null && fragment(LOGIN) != null);
        assertEquals("forgetful", text(fragment(LOGIN), "qw_login_account"));
        // Counted before the login, so that a code request sent during it would show as a
        // difference.
        int codes = server.requests("VerificationCodeUrl").size();
        ((CheckBox) view(fragment(LOGIN), "qw_login_remember")).setChecked(false);
        logIn("newpass1");
        waitFor("new password accepted", () -> results.size() == 1);
        assertEquals(1, results.get(0).getmErrCode());
        // the user info answer of this login sends no find-password code of its own
        waitFor("user info", () -> "13900139001".equals(PersonalCenterModel.getInstance().getPhone()));
        // Gives any late request time to arrive before the counts are compared.
        settle();
        assertEquals(codes, server.requests("VerificationCodeUrl").size());

        startLogin();
        logIn("oldpass1");
        waitFor("old password refused", () -> results.size() == 2);
        assertEquals(-1, results.get(1).getmErrCode());
    }

    /**
     * A guest id put into the session before sign-up must be sent as "sys_id", with the guest's
     * password as "sys_pwd", so the new account keeps the guest's user id.
     */
    @Test
    public void guestIdInTheSessionRegistersAsThatGuest() {
        String guest = makeGuest("guestpw1"); // the guest request keeps the password in the session (syspwd); the id goes beside it
        PersonalCenterModel.getInstance().channelAndGame.setSysid(guest);
        int registrations = server.requests("RegisterUrl").size();
        startLogin();
        click(fragment(LOGIN), "qw_login_quick_register");
        Fragment register = shown(REGISTER);
        type(register, "qw_account_rg_et_account", "fromguest1");
        type(register, "qw_account_rg_et_pw", "secret01");
        click(register, "qw_register_zc");

        waitFor("registration", () -> server.requests("RegisterUrl").size() > registrations);
        Map<String, String> sent = last("RegisterUrl");
        assertEquals(guest, sent.get("sys_id"));
        assertEquals("guestpw1", sent.get("sys_pwd"));
        assertEquals("", sent.get("tg_id"));
        assertEquals("", sent.get("realname"));
        waitFor("login result", () -> results.size() == 1);
        assertEquals(server.userIdOf(guest), server.userIdOf("fromguest1"));
    }

    /**
     * Upgrading from the returning guest's hint must call the relogin hook once, keep the guest's
     * user id and clear the session's guest id.
     */
    @Test
    public void guestUpgradeCallsTheGamesReloginHook() {
        List<String> relogins = reloginHook();
        String guest = logInAsGuest();

        click(fragment("PlatformLoginYoukeDialog"), "mch_hint_to_register");
        Fragment upgrade = shown("PlatformYoukeRegisterDialog");
        type(upgrade, "qw_youke_register_account", "upgraded01");
        type(upgrade, "qw_youke_register_password", "secret01");
        click(upgrade, "btn_mc_platform_quickregister");

        waitFor("relogin hook", () -> relogins.size() == 1);
        assertEquals(guest, last("RegisterUrl").get("sys_id"));
        assertEquals(server.userIdOf(guest), server.userIdOf("upgraded01"));
        assertEquals("", PersonalCenterModel.getInstance().channelAndGame.getSysid());
    }

    @Test
    public void registerDialogsCloseWhenTheGameScreenIsRecreated() {
        assertEquals(List.of(), backAfterRecreate(Map.of(
                REGISTER, game -> new PlatformDoubleRegisterDialog.Builder().show(game, game.getFragmentManager()),
                IDCARD, game -> new PlatformIdcardDialog.Builder().show(game, game.getFragmentManager()),
                "PlatformYoukeRegisterDialog", game -> new PlatformYoukeRegisterDialog.Builder().show(game, game.getFragmentManager()),
                "PlatformYoukeRegisterInfoDialog", game -> new PlatformYoukeRegisterInfoDialog.Builder().show(game, game.getFragmentManager()),
                "needidcard", game -> new PlatformNeedIdCardDialog(game, false).show(game.getFragmentManager(), "needidcard"))));
    }

    // ------------------------------------------------------------------ helpers

    /** Lets half a second pass, the main looper's clock with it, so that what the SDK would still send comes. */
    private static void settle() {
        // Runs for half a second of real time and moves the main looper 100 ms per pass; with 20
        // ms sleeps that can be about 25 passes, so the looper's clock may run well past half a
        // second.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
    }

    /** startlogin, then waits for the first dialog and for the public switches to arrive. */
    private void startLogin(String firstDialog) {
        // Cleared so the wait below sees the value fetched by this `startlogin` and not one left
        // from an earlier run.
        MCHConstant.getInstance().setXieyi("");
        MCApiFactory.getMCApi().startlogin(activity, results::add);
        shown(firstDialog);
        waitFor("public switches", () -> !MCHConstant.getInstance().getXieyi().isEmpty());
    }

    private void startLogin() {
        startLogin(LOGIN);
    }

    /**
     * Only the password is typed; the account field keeps whatever the dialog filled in.
     */
    private void logIn(String password) {
        Fragment login = fragment(LOGIN);
        type(login, "qw_login_password", password);
        click(login, "qw_login_button");
    }

    /** A returning guest: startlogin logs it in after the 3 s popup and shows the guest hint. */
    private String logInAsGuest() {
        // The guest must exist on the server before the returning-guest login can find it.
        String guest = makeGuest("guestpw1");
        assertEquals(1, loginReturningGuest(guest, "guestpw1").getmErrCode());
        shown("PlatformLoginYoukeDialog");
        return guest;
    }

    private Fragment shown(String tag) {
        // A fragment is found by tag before its view is created, so both must be there before the
        // test types or clicks.
        waitFor(tag, () -> fragment(tag) != null && fragment(tag).getView() != null);
        return fragment(tag);
    }
}

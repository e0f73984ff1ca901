/*
 * Robolectric tests that drive the SDK's login flows against the test server of SdkTestBase:
 * account and password, the saved-account popup, guest, notice, SMS code and one-tap phone login.
 * Each test starts a flow through MCApiFactory, a dialog or a model, and passes results::add as
 * the game's callback. The test then consumes the GPUserResult values in arrival order with
 * nextResult. server and last show which requests the SDK sent and with what fields. taken counts
 * the results already read, so an extra callback shows up as a size mismatch.
 */
package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.LoginModel;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.dialog.MCTipDialog;
import com.weldatra.paysdk.dialog.PlatformChooseDialog;
import com.weldatra.paysdk.dialog.PlatformFindPwdDialog;
import com.weldatra.paysdk.dialog.PlatformGongGaoDialog;
import com.weldatra.paysdk.dialog.PlatformLoginDialog;
import com.weldatra.paysdk.dialog.PlatformLoginYoukeDialog;
import com.weldatra.paysdk.http.process.VerificationCodeProcess;
import com.weldatra.paysdk.http.request.GameGonggaoRequest;
import com.weldatra.paysdk.server.MCHLunXunService;
import com.weldatra.paysdk.utils.LoginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The login jobs: account and password, saved account, guest, notice, phone code, one-tap phone number. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestBase {
    /**
     * Filled by the results::add callbacks handed to the SDK; each entry is one login outcome, in
     * arrival order.
     */
    private final List<GPUserResult> results = new ArrayList<>();
    /**
     * Index of the next unread result; nextResult advances it.
     */
    private int taken;

    @Test
    public void accountLoginReportsTheUserAndStartsThePushChannel() {
        String userId = server.registerAccount("player01", "secret01");
        GPUserResult result = login("player01", "secret01");

        // As the assertions in these tests show, code 1 with the registered user id is a
        // successful login, -1 a refused one and 0 a cancel.
        assertEquals(1, result.getmErrCode());
        assertEquals(userId, result.getAccountNo());
        assertFalse(result.getToken().isEmpty());
        // The push connection comes up after the login returns, so the test polls the server
        // instead of checking once.
        waitFor("push connection", () -> server.pushConnected(userId));
        assertEquals(userId, last("OldUserInfoUrl").get("user_id"));
        // Robolectric records started services instead of running them; the next one recorded must
        // be MCHLunXunService.
        assertEquals(MCHLunXunService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loginDialogReportsEmptyFieldsWrongPasswordAndTheBackKey() {
        server.registerAccount("player03", "secret03");
        Fragment login = openLoginDialog(results::add);
        type(login, "qw_login_account", "player03");
        // With only the account typed, the click must stop at the empty-password toast.
        click(login, "qw_login_button");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, "qw_login_password", "wrong03");
        click(login, "qw_login_button");
        // A wrong password reaches the callback as -1, and no MCTipDialog may be left open
        // afterwards.
        assertEquals(-1, nextResult().getmErrCode());
        assertEquals("登陆结果:密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(fragment("MCTipDialog"));

        login = openLoginDialog(results::add);
        Dialog window = ((DialogFragment) login).getDialog();
        // Both down and up events are sent, as a real back press sends them.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, nextResult().getmErrCode());
        // After idle, taken must still equal results.size(): nextResult consumed the one cancel,
        // and a second cancel from pending work would break the equality.
        idle();
        assertEquals("one cancel per back press", taken, results.size());
    }

    @Test
    public void savedAccountLogsInByThePopupAndReportsTheLastSession() {
        String userId = server.registerAccount("player02", "secret02");
        login("player02", "secret02");
        sleep(1100);
        // After unregister the saved credentials still let startlogin show the popup and log in
        // without typing.
        MCApiFactory.getMCApi().unregister(activity);

        MCApiFactory.getMCApi().startlogin(activity, results::add);
        waitFor("popup", () -> popupShowing());
        GPUserResult result = nextResult();

        assertEquals(1, result.getmErrCode());
        assertEquals(userId, result.getAccountNo());
        // Exactly one online-time entry is expected for the user after the logout and the second
        // login.
        assertEquals(1, server.onlineTimes(userId).size());
    }

    @Test
    public void guestButtonLogsInTheDevicesGuestAndItsSavedPasswordLogsInByThePopup() {
        // A fresh device id makes the guest button create a new guest instead of reusing one.
        newDevice();
        click(openChooseDialog(results::add), "qw_toyouke_choose");
        GPUserResult result = nextResult();
        // The guest's system id is read back from the account field of the last LoginUrl request
        // the server received.
        String sysId = last("LoginUrl").get("account");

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
    public void loginOnANewDeviceLogsTheNewGuestIn() {
        newDevice();
        MCApiFactory.getMCApi().login(activity);
        // With no saved account, login starts a guest login by itself; the first LoginUrl request
        // marks that it has been sent.
        waitFor("guest login", () -> !server.requests("LoginUrl").isEmpty());

        String sysId = PersonalCenterModel.getInstance().channelAndGame.getSysid();
        // The generated guest system id must start with "yk".
        assertTrue(sysId.startsWith("yk"));
        assertEquals(sysId, last("LoginUrl").get("account"));
        // The session's user id is set only once the response has been handled, so a second wait
        // is needed.
        waitFor("session", () -> server.userIdOf(sysId).equals(PersonalCenterModel.getInstance().getUserId()));
    }

    @Test
    public void loginDialogListsTheSavedAccountsToPickOrDelete() {
        server.registerAccount("player05", "secret05");
        server.registerAccount("player06", "secret06");
        login("player05", "secret05");
        Fragment login = switchAccount();
        type(login, "qw_login_account", "player06");
        type(login, "qw_login_password", "secret06");
        click(login, "qw_login_button");
        assertEquals(1, nextResult().getmErrCode());

        login = switchAccount();
        ListView saved = view(login, "qw_login_accounts");
        // The saved-account list starts hidden, and the dropdown shows it with both accounts in
        // the order they logged in.
        assertEquals(View.GONE, saved.getVisibility());
        click(login, "qw_login_dropdown");
        assertEquals(View.VISIBLE, saved.getVisibility());
        assertEquals(2, saved.getCount());
        assertEquals("player05", saved.getItemAtPosition(0));
        assertEquals("player06", saved.getItemAtPosition(1));

        // The delete control of item 1 removes player06 and leaves one entry.
        saved.getAdapter().getView(1, null, saved).findViewById(id("mch_tv_my_move")).performClick();
        assertEquals(1, saved.getCount());
        type(login, "qw_login_password", "typed");
        // Picking an account fills in its name, clears the password typed before and hides the
        // list again.
        saved.performItemClick(null, 0, 0);
        assertEquals("player05", text(login, "qw_login_account"));
        assertEquals("", text(login, "qw_login_password"));
        assertEquals(View.GONE, saved.getVisibility());
    }

    @Test
    public void refusedGuestLoginIsToldAsAFailure() {
        // With this public switch value set on the server, the guest login started by login must
        // end in the failure toast.
        server.setPublicSwitch("111110110101");
        MCApiFactory.getMCApi().login(activity);
        waitForToast("登录失败");
    }

    @Test
    public void noticeOpensOnTheServersNoticePageAfterLogin() {
        server.registerAccount("player04", "secret04");
        server.setNotice("今晚维护");
        assertEquals(1, login("player04", "secret04").getmErrCode());
        waitFor("notice dialog", () -> fragment("PlatformGongGaoDialog") != null);
        WebView page = view(fragment("PlatformGongGaoDialog"), "qw_wb_gonggao");
        // Only the prefix is checked, because a query string follows the Gonggao path.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.baseUrl() + "/Gonggao?"));

        // A link that no installed app opens leaves the notice as it is.
        shadowOf(activity.getApplication()).checkActivities(true);
        // A return of true means the WebView does not load the link itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://dl/chat"));
        assertNotNull(fragment("PlatformGongGaoDialog"));
    }

    @Test
    public void phoneCodeFromTheServerLogsIn() {
        String phone = "13800138000";
        // The model reports to the same results list the dialogs use.
        LoginModel model = new LoginModel(activity, results::add);
        String code = sendCode(phone);
        // The phone and the received code must pass checkYzmLogin before the login request is
        // sent.
        assertTrue(model.checkYzmLogin(phone, code));
        model.startUserYzmLogin(phone, code, "");

        GPUserResult result = nextResult();
        assertEquals(1, result.getmErrCode());
        assertEquals(server.userIdOf(phone), result.getAccountNo());
    }

    @Test
    public void newerPhoneRangesAndIdNumbersEndingInXAreAccepted() {
        LoginModel model = new LoginModel(activity, results::add);
        // These cover 199 and 166 mobile numbers and an 18-digit ID number whose last character is
        // X.
        assertTrue(model.checkYzmLogin("19912345678", "123456"));
        assertTrue(LoginUtils.checkPhone(activity, "16612345678"));
        assertTrue(model.isIDCard("11010519491231002X"));
    }

    @Test
    public void phoneCodeErrorsShowTheirMessages() {
        String phone = "13800138001";
        LoginModel model = new LoginModel(activity, results::add);
        // An empty code is refused locally, and the refusal is shown as a toast.
        assertFalse(model.checkYzmLogin(phone, ""));
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        String code = sendCode(phone);
        // A wrong code must produce the error toast and no callback result at all.
        model.startUserYzmLogin(phone, wrongCode(code), "");
        waitForToast("验证码错误");
        assertTrue(results.isEmpty());
    }

    @Test
    public void oneTapAsksForPhoneStateAndChecksTheLineOnceGranted() {
        String noLine = "当前网络不支持，请检测蜂窝网络后重试！";
        openLoginDialog(results::add);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Opening the login dialog must ask for READ_PHONE_STATE first, and the no-cellular
        // message must not appear before the answer.
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        assertFalse(ShadowToast.showedToast(noLine));

        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // The grant is passed in through MCApiFactory as a game would forward it (0 is
        // PERMISSION_GRANTED). Only then does the one-tap line check run and show the message.
        MCApiFactory.getMCApi().onRequestPermissionResult(asked.requestCode, asked.requestedPermissions, new int[] { 0, 0 });
        assertTrue(ShadowToast.showedToast(noLine));
    }

    @Test
    public void oneTapLoginMakesThePhonesAccountAndItsTokenLogsInAgain() throws Exception {
        String phone = "13900139000";
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The one-tap button reads the number from the TelephonyManager's line-1 number, so
        // setting it here makes the login use this phone.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
        click(openLoginDialog(results::add), "qw_login_register");
        GPUserResult result = nextResult();
        assertEquals(1, result.getmErrCode());
        assertEquals(server.userIdOf(phone), result.getAccountNo());

        MCApiFactory.getMCApi().startlogin(activity, results::add);
        waitFor("popup", () -> popupShowing());
        GPUserResult again = nextResult();
        assertEquals(1, again.getmErrCode());
        assertEquals(result.getAccountNo(), again.getAccountNo());
        // Both the first login and the popup login must arrive as AliLoginAutoUrl requests whose
        // account is this phone: exactly two.
        assertEquals(2, server.requests("AliLoginAutoUrl").stream().filter(p -> phone.equals(p.get("account"))).count());

        // a login answer without the notice field still logs in
        server.answerNext("AliLoginAutoUrl", "{\"status\":\"1\",\"return_msg\":\"登录成功\",\"user_id\":\"" + result.getAccountNo()
                + "\",\"token\":\"t1\",\"sys_id\":\"\",\"account\":\"" + phone + "\"}", true);
        MCApiFactory.getMCApi().startlogin(activity, results::add);
        waitFor("popup", () -> popupShowing());
        assertEquals(1, nextResult().getmErrCode());
    }

    @Test
    public void noticeRequestThatCannotReachTheServerIsToldAsAFailure() {
        List<Integer> whats = new ArrayList<>();
        // The request goes to an address it cannot reach, and the handler must get exactly one
        // message, with what 118.
        new GameGonggaoRequest(new Handler(Looper.getMainLooper(), msg -> whats.add(msg.what)))
                .post("http://127.0.0.1:1/Gonggao", new RequestParams());
        waitFor("failure", () -> !whats.isEmpty());
        assertEquals("[118]", whats.toString());
    }

    @Test
    public void loginDialogsCloseWhenTheGameScreenIsRecreated() {
        // Each entry opens one login dialog on the game screen; the expected empty list means none
        // of them is left open.
        assertEquals(List.of(), backAfterRecreate(Map.of(
                "PlatformChooseDialog", game -> new PlatformChooseDialog.Builder().show(game, game.getFragmentManager()),
                "PlatformLoginDialog", game -> new PlatformLoginDialog.Builder().show(game, game.getFragmentManager()),
                "PlatformFindPwdDialog", game -> new PlatformFindPwdDialog.Builder().show(game, game.getFragmentManager()),
                "PlatformGongGaoDialog", game -> new PlatformGongGaoDialog.Builder().show(game, server.baseUrl(), game.getFragmentManager()),
                "PlatformLoginYoukeDialog", game -> new PlatformLoginYoukeDialog.Builder().show(game, "试玩", game.getFragmentManager()),
                "MCTipDialog", game -> new MCTipDialog.Builder().setMessage("登录中").show(game, game.getFragmentManager()))));
    }

    // ---------------------------------------------------------------- helpers

    /** The next result the game's observer got. */
    private GPUserResult nextResult() {
        // Polls until a result beyond taken arrives, then returns it and moves taken on, so
        // results are read strictly in order.
        waitFor("login result", () -> results.size() > taken);
        return results.get(taken++);
    }

    /** Asks the server for an SMS code for the phone (as the SDK's get-code button does); returns it. */
    private String sendCode(String phone) {
        VerificationCodeProcess process = new VerificationCodeProcess(activity);
        process.setPhone(phone);
        // The code request runs in the background, so the code is read from the server's record
        // once it exists.
        process.post(new Handler(Looper.getMainLooper()));
        waitFor("SMS code", () -> server.smsCode(phone) != null);
        return server.smsCode(phone);
    }

    /** A device id of its own, so the stand-in makes a new guest for this test. */
    private void newDevice() {
        // System.nanoTime gives a different id on each call.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + System.nanoTime());
    }

    /** startlogin with a saved password, then the popup's switch button: the login dialog. */
    private Fragment switchAccount() {
        MCApiFactory.getMCApi().startlogin(activity, results::add);
        waitFor("popup", () -> popupShowing());
        // The popup's mch_xuanfu_tv control switches to the login dialog.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(id("mch_xuanfu_tv")).performClick();
        waitFor("login dialog", () -> fragment("PlatformLoginDialog") != null);
        return fragment("PlatformLoginDialog");
    }

    private boolean popupShowing() {
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // The latest popup can already be dismissed, so it only counts while it is still showing.
        return popup != null && popup.isShowing();
    }
}

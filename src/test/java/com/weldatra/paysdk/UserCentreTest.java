/*
 * Drives the user-centre flows end to end through real activities, dialogs and the test server.
 * Flows covered are the float button, the centre and its tiles, settings and logout, phone
 * binding, gift claiming, web page screens and standalone dialogs. Most tests first log in through
 * the SDK with a freshly registered account, via `login()` or `loginGuest()`. Asynchronous replies
 * are awaited with `waitFor` or `waitForToast`. Screens started with `startActivityForResult` are
 * launched by hand from the recorded intent. Their results are then fed back through
 * `receiveResult`, which is what triggers the caller's follow-up.
 */
package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.weldatra.paysdk.activity.HfiveWebActivity;
import com.weldatra.paysdk.adapter.MCKaQuanAdapter;
import com.weldatra.paysdk.activity.MCBindPhoneActivity;
import com.weldatra.paysdk.activity.MCBoxCenterActivity;
import com.weldatra.paysdk.activity.MCGiftsCenterActivity;
import com.weldatra.paysdk.activity.MCKaQuanCenterActivity;
import com.weldatra.paysdk.activity.MCKaQuanShuoMingActivity;
import com.weldatra.paysdk.activity.MCMessageDetailActivity;
import com.weldatra.paysdk.activity.MCPersonalCenterActivity;
import com.weldatra.paysdk.activity.MCPersonalInfoActivity;
import com.weldatra.paysdk.activity.MCSMRZActivity;
import com.weldatra.paysdk.activity.McGiftsDetailActivity;
import com.weldatra.paysdk.activity.ShiMingActivity;
import com.weldatra.paysdk.activity.ZhushouWebActivity;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.callback.CheckCurrentStatusCallback;
import com.weldatra.paysdk.callback.PlatformRegisterCallback;
import com.weldatra.paysdk.callback.RefreshVerifyCode;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.dialog.PlatformGiftDialog;
import com.weldatra.paysdk.dialog.PlatformHuoDongGetTiShi;
import com.weldatra.paysdk.dialog.PlatformKaQuanShuoMingDialog;
import com.weldatra.paysdk.dialog.PlatformNeedIdCardDialog;
import com.weldatra.paysdk.dialog.PlatformPTBEditDialog;
import com.weldatra.paysdk.dialog.PlatformWbzfAppDownloadDialog;
import com.weldatra.paysdk.dialog.PlatformYouKePhoneRegisterDialog;
import com.weldatra.paysdk.dialog.PlatformYoukeRegisterInfoDialog;
import com.weldatra.paysdk.dialog.PlatfromAccountSettingYouKeDialog;
import com.weldatra.paysdk.dialog.ToZsDialog;
import com.weldatra.paysdk.dialog.ToZsDialogNo;
import com.weldatra.paysdk.entity.ChannelAndGameinfo;
import com.weldatra.paysdk.entity.KaQuanInfo;
import com.weldatra.paysdk.http.process.FindPwdUserInfoProcess;
import com.weldatra.paysdk.http.process.IdcardProcess;
import com.weldatra.paysdk.http.process.RegisterToZSProcess;
import com.weldatra.paysdk.http.process.ShiMingProcess;
import com.weldatra.paysdk.utils.PreSharedManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The user centre: float button, centre screen and its tiles, bind phone, gift screens, page screens, other dialogs. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest extends SdkTestBase {
    /**
     * Toast text the SDK shows once a verification code has been sent; phone flows wait for it
     * before reading the code from the server.
     */
    private static final String CODE_SENT = "验证码发送成功　请注意查收";
    /**
     * Static, so it keeps counting across the fresh test instance JUnit makes per test; every
     * account name and phone number built from it is unique within the run.
     */
    private static int nextUser = 1;
    /**
     * Set by `login()` so assertions can compare the screen against the account that was just
     * registered.
     */
    private String account;

    /** Registers an account at the stand-in and logs it in through the SDK's login dialog; returns its user id. */
    private String login() {
        // The first call yields "centre1u", the next "centre2u", and so on.
        account = "centre" + (nextUser++) + "u";
        String userId = server.registerAccount(account, "pass123");
        login(account, "pass123");
        // Login completes asynchronously; the account appearing in `PersonalCenterModel` is the
        // signal that the SDK has stored the session.
        waitFor("user info", () -> account.equals(PersonalCenterModel.getInstance().getAccount()));
        return userId;
    }

    /**
     * A returning guest: the SDK's guest request gets a guest id from the stand-in; the guest prefs hold it and the
     * SDK's own guest password as a first guest login leaves them; the SDK's login start then logs it in (after 3 s).
     */
    private String loginGuest() {
        String sysId = makeGuest("guest123");
        loginReturningGuest(sysId, "guest123");
        // The server maps the guest's sys id to a user id; login is done once the model holds that
        // same id.
        waitFor("guest login", () -> server.userIdOf(sysId).equals(PersonalCenterModel.getInstance().getUserId()));
        return sysId;
    }

    private String loadedUrl(Activity a, String webViewId) {
        // The view is looked up by its id name and read through its Robolectric shadow, which
        // records the last URL passed to `loadUrl`.
        return shadowOf((WebView) view(a, webViewId)).getLastLoadedUrl();
    }

    private MCPersonalCenterActivity openCentre() {
        // `setup()` runs create, start and resume, so the centre issues its data requests
        // immediately.
        MCPersonalCenterActivity centre = Robolectric.buildActivity(MCPersonalCenterActivity.class).setup().get();
        // Both conditions are needed: the account block turns visible and the id text is filled by
        // separate asynchronous steps.
        waitFor("centre filled", () -> view(centre, "qw_account_big_rl").getVisibility() == View.VISIBLE
                && !text(centre, "qw_person_id").isEmpty());
        return centre;
    }

    // ------------------------------------------------------------------ 1. float

    @Test
    public void floatOpensTheCentreAndHides() {
        login();
        MCApiFactory.getMCApi().startFloating(activity);
        // The floating ball is the parent of the channel-name text; visibility is checked on the
        // ball itself.
        View ball = (View) view(activity, "txt_mch_channel_name").getParent();
        assertEquals(View.VISIBLE, ball.getVisibility());

        // Tapping the ball opens the menu, which holds the personal and hide entries.
        ball.performClick();
        assertEquals(View.VISIBLE, view(activity, "ll_mch_menu_list").getVisibility());
        click(activity, "ll_mch_floating_personal");
        assertEquals(MCPersonalCenterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Hiding shows a toast telling the user how to bring the ball back.
        click(activity, "ll_mch_floating_hide");
        assertEquals(View.GONE, ball.getVisibility());
        assertEquals("摇一摇再次显示", ShadowToast.getTextOfLatestToast());

        // `startFloating` on an already hidden ball makes it visible again, and `stopFloating`
        // hides it.
        MCApiFactory.getMCApi().startFloating(activity);
        assertEquals(View.VISIBLE, ball.getVisibility());
        MCApiFactory.getMCApi().stopFloating(activity);
        assertEquals(View.GONE, ball.getVisibility());
    }

    @Test
    public void floatPersonalAsksToLogInWithoutASession() {
        // An empty sys id means there is no session, so the personal entry should refuse to open
        // the centre.
        PersonalCenterModel.getInstance().channelAndGame.setSysid("");
        MCApiFactory.getMCApi().startFloating(activity);
        view(activity, "txt_mch_channel_name").performClick();
        click(activity, "ll_mch_floating_personal");
        // No activity is started; the only reaction is the login-request toast checked next.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ 2. user centre

    @Test
    public void centreShowsTheUserAndTheTilesTheServerAllows() {
        String userId = login();
        server.setNickname(userId, "小明");
        // Switches the chat tile off on the server for this test only; the `finally` block
        // switches it back so later tests see it again.
        server.setCentreTile("chatroom", false);
        try {
            MCPersonalCenterActivity centre = openCentre();
            assertEquals("小明", text(centre, "qw_person_nickname"));
            assertEquals(account, text(centre, "qw_person_account"));
            assertEquals(userId, text(centre, "qw_person_id"));
            // The avatar request must name this user, while any `LevelIcon` request is enough for
            // the level icon.
            waitFor("avatar and level icons", () -> server.requests("Icon").stream().anyMatch(r -> userId.equals(r.get("user_id")))
                    && !server.requests("LevelIcon").isEmpty());
            // `view` returns null here, so a disallowed tile is removed from the layout rather
            // than merely hidden.
            assertNull("chat tile removed", view(centre, "qw_lts"));
            for (String tile : Arrays.asList("qw_gifs", "qw_huodong", "qw_kaquan", "qw_kfzx", "qw_wbcz", "qw_h5game", "qw_zhsz")) {
                assertEquals(tile, View.VISIBLE, view(centre, tile).getVisibility());
            }
        } finally {
            server.setCentreTile("chatroom", true);
        }
    }

    @Test
    public void centreDropsTheTopUpTileWhileRealNameIsRequired() {
        login();
        // With real-name required, the top-up tile is dropped while the other tiles, such as
        // gifts, still show.
        server.requireRealName(true);
        MCPersonalCenterActivity centre = openCentre();
        assertNull("top-up tile removed", view(centre, "qw_wbcz"));
        assertEquals(View.VISIBLE, view(centre, "qw_gifs").getVisibility());
    }

    @Test
    public void centreTilesOpenTheirPages() {
        // The status check runs first so that the H5 game URL points at the test server before the
        // centre reads it.
        MCApiFactory.getMCApi().CheckTheCurrentStatus(activity, new CheckCurrentStatusCallback() {
        });
        waitFor("status", () -> MCHConstant.getInstance().getWowan().startsWith(server.baseUrl()));
        login();
        MCPersonalCenterActivity centre = openCentre();

        click(centre, "qw_gifs");
        // The gift tile opens a dialog fragment rather than an activity, so it is found by its
        // tag.
        waitFor("gift dialog", () -> centre.getFragmentManager().findFragmentByTag("PlatformGiftDialog") != null);
        DialogFragment gift = (DialogFragment) centre.getFragmentManager().findFragmentByTag("PlatformGiftDialog");
        WebView giftPage = (WebView) view(gift, "qw_wb_gift");
        assertTrue(shadowOf(giftPage).getLastLoadedUrl().startsWith(server.baseUrl() + "/GiftH5Url?"));
        // Dismissed so that later clicks go to the centre and not to the dialog.
        gift.dismiss();

        // Each row lists the tile id, the expected header title and a path fragment the loaded URL
        // must contain.
        String[][] pages = { {"qw_huodong", "活动", "/HuoDongH5?"}, {"qw_kfzx", "客服中心", "/KefuUrl?"},
                {"qw_h5game", "H5游戏", "/WoWan?"} };
        for (String[] page : pages) {
            click(centre, page[0]);
            HfiveWebActivity web = startNext(centre, HfiveWebActivity.class);
            assertEquals(page[1], text(web, "tv_mch_header_title"));
            // The URL is passed as the failure message so a mismatch shows what was actually
            // loaded.
            assertTrue(loadedUrl(web, "zhushou_web"), loadedUrl(web, "zhushou_web").contains(page[2]));
        }

        click(centre, "qw_kaquan");
        MCKaQuanCenterActivity coupons = startNext(centre, MCKaQuanCenterActivity.class);
        assertTrue(loadedUrl(coupons, "web_kaquan").startsWith(server.baseUrl() + "/KaquanH5Url?"));
        // The rules button on the coupon screen opens a separate explanation screen whose text is
        // checked by its prefix.
        click(coupons, "qw_kaquan_rule");
        MCKaQuanShuoMingActivity rules = startNext(coupons, MCKaQuanShuoMingActivity.class);
        assertTrue(text(rules, "qw_kaquan_shuoming").startsWith("1.本券仅限"));
    }

    @Test
    public void settingsLogoutClearsTheSessionAndCallsTheGamesRelogin() {
        // Records each time the SDK calls the game's relogin hook, so the test can count exactly
        // one call.
        List<String> relogins = reloginHook();
        String userId = login();
        // Waits for the push connection so that its closing can be checked after logout.
        waitFor("push channel", () -> server.pushConnected(userId));
        MCPersonalCenterActivity centre = openCentre();

        click(centre, "qw_zhsz");
        // Settings is started for a result; the test launches it from the recorded intent.
        ShadowActivity.IntentForResult settingsStart = shadowOf(centre).getNextStartedActivityForResult();
        MCPersonalInfoActivity settings = start(MCPersonalInfoActivity.class, settingsStart.intent);
        assertEquals("当前账号：" + account, text(settings, "qw_personal_info_account"));
        // A normal account gets no upgrade row; only guests see it.
        assertEquals(View.GONE, view(settings, "qw_personal_info_upgrade_account").getVisibility());
        click(settings, "qw_personal_info_logout");
        assertTrue(settings.isFinishing());

        // Handing settings' result back to the centre is what makes the centre call relogin and
        // finish.
        shadowOf(centre).receiveResult(settingsStart.intent, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        assertEquals(Arrays.asList("relogin"), relogins);
        assertTrue(centre.isFinishing());
        // After logout both the in-memory user id and the saved password are cleared.
        assertEquals("", PersonalCenterModel.getInstance().getUserId());
        assertEquals("", PreSharedManager.getString("password", activity));
        // Logout also closes the push connection, which the server observes asynchronously.
        waitFor("push channel closed", () -> !server.pushConnected(userId));
    }

    @Test
    public void logoutButtonAsksThenClearsTheSessionAndCallsTheGamesRelogin() {
        List<String> relogins = reloginHook();
        login();
        MCPersonalCenterActivity centre = openCentre();
        View logout = view(centre, "btn_perifo_ext");

        click(centre, "btn_perifo_ext");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Cancelling must close the confirmation without logging out; the relogin list stays
        // empty.
        confirm.findViewById(id("mch_renzheng_cancel")).performClick();
        assertFalse(confirm.isShowing());
        // After the dialog closes, the logout button keeps the selector drawable as its
        // background.
        assertEquals(activity.getResources().getIdentifier("mch_button_color_selector", "drawable", activity.getPackageName()),
                shadowOf(logout.getBackground()).getCreatedFromResId());
        assertTrue(relogins.isEmpty());

        click(centre, "btn_perifo_ext");
        // Confirming runs the same logout path as settings: one relogin call, the centre
        // finishing, and session fields cleared.
        ShadowDialog.getLatestDialog().findViewById(id("mch_renzheng_ok")).performClick();
        assertEquals(Arrays.asList("relogin"), relogins);
        assertTrue(centre.isFinishing());
        assertEquals("", PersonalCenterModel.getInstance().getUserId());
        assertEquals("", PersonalCenterModel.getInstance().getAccount());
        assertEquals("", PreSharedManager.getString("password", activity));
    }

    @Test
    public void settingsOfferAGuestTheUpgradeByAccountOrByPhone() {
        String sysId = loginGuest();
        MCPersonalCenterActivity centre = openCentre();
        click(centre, "qw_zhsz");
        ShadowActivity.IntentForResult settingsStart = shadowOf(centre).getNextStartedActivityForResult();
        MCPersonalInfoActivity settings = start(MCPersonalInfoActivity.class, settingsStart.intent);
        // For a guest the account row shows the guest label with the sys id instead of an account
        // name.
        assertEquals("游客账号：" + sysId, text(settings, "qw_personal_info_account"));
        // A guest is prompted with the `youketishi` dialog as soon as settings opens.
        assertNotNull(settings.getFragmentManager().findFragmentByTag("youketishi"));

        click(settings, "qw_personal_info_upgrade_account");
        // The account upgrade opens the register dialog, which is dismissed so the phone upgrade
        // can be tried next.
        assertNotNull(settings.getFragmentManager().findFragmentByTag("PlatformYoukeRegisterDialog"));
        ((DialogFragment) settings.getFragmentManager().findFragmentByTag("PlatformYoukeRegisterDialog")).dismiss();

        click(settings, "qw_personal_info_upgrade_phone");
        Fragment phone = settings.getFragmentManager().findFragmentByTag("youkephoneregister");
        // For example, a counter value of 5 gives "13800138105", an 11-digit number unique in the
        // run.
        String number = "13800138" + (100 + nextUser++);
        ((TextView) view(phone, "qw_youke_phone_rg_et_phone")).setText(number);
        view(phone, "qw_youke_phone_rg_get_yzm").performClick();
        waitForToast(CODE_SENT);
        ((TextView) view(phone, "qw_youke_phone_rg_et_yzm")).setText(server.smsCode(number));
        ((TextView) view(phone, "qw_youke_phone_rg_et_pw")).setText("newpass1");
        view(phone, "qw_youke_register_zc").performClick();
        waitFor("upgrade", settings::isFinishing);

        // Equal user ids show that the guest account was upgraded in place rather than a new
        // account being created.
        assertEquals(server.userIdOf(sysId), server.userIdOf(number));
        // The upgrade ends settings with `RESULT_LOGOUT`, and the saved login switches to the new
        // number with login code "putong".
        assertEquals(MCPersonalInfoActivity.RESULT_LOGOUT, shadowOf(settings).getResultCode());
        assertEquals(number, PreSharedManager.getString("account", settings));
        assertEquals("putong", PreSharedManager.getString("logincode", settings));
    }

    // ------------------------------------------------------------------ 3. bind phone

    /** Fetches the user info through the SDK's own request. */
    private ChannelAndGameinfo userInfo() {
        // A list serves as the holder because the anonymous handler can only capture effectively
        // final locals.
        List<ChannelAndGameinfo> info = new ArrayList<>();
        FindPwdUserInfoProcess process = new FindPwdUserInfoProcess();
        process.setType("0");
        // The handler runs on the main looper, so `waitFor` sees the result once the looper has
        // delivered the message.
        process.post(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                info.add((ChannelAndGameinfo) msg.obj);
            }
        });
        waitFor("user info", () -> !info.isEmpty());
        return info.get(0);
    }

    /** Types a new number on the bind screen and has the stand-in send it a code; returns the number. */
    private String requestCode(MCBindPhoneActivity bind) {
        // The "13900139" prefix keeps bind numbers apart from the guest-upgrade numbers built with
        // "13800138".
        String number = "13900139" + (100 + nextUser++);
        ((TextView) view(bind, "qw_bind_phone_et_phone")).setText(number);
        click(bind, "qw_bind_phone_get_yzm");
        waitForToast(CODE_SENT);
        return number;
    }

    @Test
    public void bindPhoneBindsTheNumberWithTheStandInsCode() {
        String userId = login();
        // `bindPhone` starts the bind screen from the game activity, and `startNext` picks up that
        // started activity.
        MCApiFactory.getMCApi().bindPhone(activity);
        MCBindPhoneActivity bind = startNext(activity, MCBindPhoneActivity.class);
        String number = requestCode(bind);
        ((TextView) view(bind, "qw_bind_phone_et_yzm")).setText(server.smsCode(number));
        click(bind, "qw_bind_phone_bind");
        waitFor("bound", bind::isFinishing);

        // The server now maps the number to this user, and both the local model and a fresh
        // user-info request report it.
        assertEquals(userId, server.userIdOf(number));
        assertEquals(number, PersonalCenterModel.getInstance().getPhone());
        assertEquals(number, userInfo().getPhoneNumber());
    }

    @Test
    public void bindPhoneWithAWrongCodeShowsTheServersMessage() {
        login();
        MCApiFactory.getMCApi().bindPhone(activity);
        MCBindPhoneActivity bind = startNext(activity, MCBindPhoneActivity.class);
        String number = requestCode(bind);
        ((TextView) view(bind, "qw_bind_phone_et_yzm")).setText(wrongCode(server.smsCode(number)));
        click(bind, "qw_bind_phone_bind");
        waitForToast("验证码错误");
        // On rejection the screen stays open and the server has no owner for the number.
        assertFalse(bind.isFinishing());
        assertNull(server.userIdOf(number));
    }

    @Test
    public void pageBridgeBindPhoneReloadsThePageAfterABind() {
        login();
        HfiveWebActivity page = start(HfiveWebActivity.class, new Intent(activity, HfiveWebActivity.class)
                .putExtra("html", MCHConstant.getInstance().getKefuUrl()));
        WebView web = view(page, "zhushou_web");
        ((HfiveWebActivity.ContactPlugin) shadowOf(web).getJavascriptInterface("contact")).bindPhone();
        // The bridge starts the bind screen for a result, so the page can react once binding is
        // done.
        ShadowActivity.IntentForResult bindStart = shadowOf(page).getNextStartedActivityForResult();
        MCBindPhoneActivity bind = start(MCBindPhoneActivity.class, bindStart.intent);
        String number = requestCode(bind);
        ((TextView) view(bind, "qw_bind_phone_et_yzm")).setText(server.smsCode(number));
        click(bind, "qw_bind_phone_bind");
        waitFor("bound", bind::isFinishing);

        // The reload count is taken before the result is delivered, so exactly one extra reload is
        // expected.
        int reloads = shadowOf(web).getReloadInvocations();
        shadowOf(page).receiveResult(bindStart.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
    }

    // ------------------------------------------------------------------ 4. gift screens

    @Test
    public void giftCentreClaimsACodeOnceThatTheBoxThenLists() {
        login();
        MCGiftsCenterActivity gifts = start(MCGiftsCenterActivity.class, new Intent(activity, MCGiftsCenterActivity.class));
        ListView list = view(gifts, "qw_gifs_listview");
        waitFor("gift list", () -> list.getAdapter() != null);
        // The server offers three gifts, and the first row is the new-player pack.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("新手礼包", ((TextView) row.findViewById(id("qw_gifts_item_gifts_name"))).getText().toString());
        // The claim button on the first row opens the detail screen, where the actual claim
        // happens.
        row.findViewById(id("qw_gifts_item_lq")).performClick();

        McGiftsDetailActivity detail = startNext(gifts, McGiftsDetailActivity.class);
        assertEquals("领取", text(detail, "qw_gifts_lq_copy"));
        click(detail, "qw_gifts_lq_copy");
        waitForToast("礼包领取成功！已保存至存号箱");
        String code = text(detail, "qw_gifts_lq_jhm");
        // Claimed codes start with "GIFT1-"; the code is passed as the failure message so it shows
        // if it is wrong.
        assertTrue(code, code.startsWith("GIFT1-"));
        click(detail, "qw_gifts_lq_back");
        // Returning the detail screen's result makes the list reload; the first row's button then
        // shows the claimed label.
        shadowOf(gifts).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        waitFor("list again", () -> "已领".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(id("qw_gifts_item_lq"))).getText().toString()));

        MCBoxCenterActivity box = start(MCBoxCenterActivity.class, new Intent(activity, MCBoxCenterActivity.class));
        ListView claimed = view(box, "qw_chx_listview");
        waitFor("box", () -> claimed.getAdapter() != null);
        // The box lists exactly the one claimed gift, with the same code the detail screen showed.
        assertEquals(1, claimed.getAdapter().getCount());
        View boxRow = claimed.getAdapter().getView(0, null, claimed);
        assertEquals(code, ((TextView) boxRow.findViewById(id("mch_tv_my_jhm"))).getText().toString());

        // Reopening the same detail intent and claiming again gets the already-claimed toast and
        // leaves the code field empty.
        McGiftsDetailActivity again = start(McGiftsDetailActivity.class, detail.getIntent());
        click(again, "qw_gifts_lq_copy");
        waitForToast("您已领取过该礼包");
        assertEquals("", text(again, "qw_gifts_lq_jhm"));
    }

    @Test
    public void anEmptyBoxShowsTheCodesMessage() {
        login();
        MCBoxCenterActivity box = start(MCBoxCenterActivity.class, new Intent(activity, MCBoxCenterActivity.class));
        // With nothing claimed, the box shows its empty message in the error field instead of a
        // list.
        waitFor("box", () -> "当前存号箱为空!".equals(text(box, "qw_box_error")));
    }

    // ------------------------------------------------------------------ 5. page screens

    @Test
    public void pageScreensShowTheirExtras() {
        // The message screen only shows its "title" and "content" extras, and its close button
        // finishes it.
        MCMessageDetailActivity message = start(MCMessageDetailActivity.class,
                new Intent(activity, MCMessageDetailActivity.class).putExtra("title", "支付成功").putExtra("content", "订单已支付"));
        assertEquals("支付成功", text(message, "qw_message_detail_title"));
        assertEquals("订单已支付", text(message, "qw_message_detail_content"));
        click(message, "qw_message_detail_close");
        assertTrue(message.isFinishing());

        String realName = server.baseUrl() + "/ShiMing?user_id=1";
        ShiMingActivity shiMing = start(ShiMingActivity.class, new Intent(activity, ShiMingActivity.class).putExtra("html", realName));
        assertEquals("实名认证", text(shiMing, "tv_mch_header_title"));
        // ShiMing and Zhushou screens load their "html" extra unchanged and set their own header
        // titles.
        assertEquals(realName, loadedUrl(shiMing, "zhushou_web"));

        String helper = server.baseUrl() + "/Zhushou";
        ZhushouWebActivity zhushou = start(ZhushouWebActivity.class, new Intent(activity, ZhushouWebActivity.class).putExtra("html", helper));
        assertEquals("助手", text(zhushou, "tv_mch_header_title"));
        assertEquals(helper, loadedUrl(zhushou, "zhushou_web"));
    }

    @Test
    public void pageScreensToastWhenNoAppTakesAnAppLink() {
        // With activity checking on, Robolectric throws `ActivityNotFoundException` for intents no
        // activity matches, so the app link below has no handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String url = MCHConstant.getInstance().getKefuUrl();
        Activity[] screens = { start(HfiveWebActivity.class, new Intent(activity, HfiveWebActivity.class).putExtra("html", url)),
                start(MCKaQuanCenterActivity.class, new Intent(activity, MCKaQuanCenterActivity.class).putExtra("html", url)),
                start(MCSMRZActivity.class, new Intent(activity, MCSMRZActivity.class).putExtra("html", url)) };
        String[] webs = { "zhushou_web", "web_kaquan", "qw_smrz_wv" };
        for (int i = 0; i < screens.length; i++) {
            WebView web = view(screens[i], webs[i]);
            // Each web client must claim the app-link URL (return true) rather than let the
            // WebView load it.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
            // The count rises by one per screen, so each of the three screens shows the
            // not-installed toast exactly once.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("未安装对应应用", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backLeavesAPageScreenShowingTheErrorPage() {
        String[] urls = { MCHConstant.getInstance().getKefuUrl(), MCHConstant.getInstance().getHuoDongH5() };
        for (String url : urls) {
            HfiveWebActivity page = start(HfiveWebActivity.class, new Intent(activity, HfiveWebActivity.class).putExtra("html", url));
            WebView web = view(page, "zhushou_web");
            // A simulated connection failure makes the page show its error state before back is
            // pressed.
            shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
            // URLs containing "front/activity" are left through the header back button; the others
            // through the hardware back key.
            if (url.contains("front/activity")) {
                click(page, "iv_mch_header_back");
            } else {
                page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            // The URL is the failure message, so it is clear which of the two pages did not
            // finish.
            assertTrue(url, page.isFinishing());
        }
    }

    @Test
    public void couponRowOfTheHostAppKeepsItsNameWhenTheAppLabelIsNoResource() {
        // A label resource id of 0 means the host app's label is not a resource, which the coupon
        // row must tolerate.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.labelRes = 0;
        KaQuanInfo.Data coupon = new KaQuanInfo.Data();
        // Game id "0" makes this a coupon of the host app, and the row must still show the
        // coupon's own game name.
        coupon.setGame_id("0");
        coupon.setGame_name("测试游戏");
        coupon.setIcon("");
        coupon.setCute("10");
        coupon.setUpto("100");
        coupon.setExpiration("1700000000");
        coupon.setDstatus("0");
        View row = new MCKaQuanAdapter(activity, Arrays.asList(coupon)).getView(0, null, new ListView(activity));
        assertEquals("测试游戏", ((TextView) row.findViewById(id("qw_kaquan_name"))).getText().toString());
    }

    /** The real-name page URL with beg=2, as ShiMingProcess builds it for a forced check. */
    private String forcedRealNamePage() {
        List<String> url = new ArrayList<>();
        ShiMingProcess process = new ShiMingProcess();
        // Way "2" asks for the forced-check variant of the page URL, which the process hands back
        // as `msg.obj`.
        process.setWay("2");
        process.post(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                url.add((String) msg.obj);
            }
        });
        waitFor("page url", () -> !url.isEmpty());
        return url.get(0);
    }

    @Test
    public void closingAForcedRealNamePageChecksTheIdCard() {
        String userId = login();
        MCSMRZActivity page = start(MCSMRZActivity.class,
                new Intent(activity, MCSMRZActivity.class).putExtra("html", forcedRealNamePage()));
        assertTrue(loadedUrl(page, "qw_smrz_wv").startsWith(server.baseUrl() + "/ShiMing?"));
        // Closing before real-name verification is refused: a toast appears and the page stays
        // open.
        click(page, "qw_smrz_close");
        waitForToast("您还未完成实名认证");
        assertFalse(page.isFinishing());

        // Posts the real-name data through the SDK's own request, so the server records it for
        // this user.
        IdcardProcess idcard = new IdcardProcess();
        idcard.setRealname("张三");
        idcard.setCreditno("110101199003074514");
        idcard.post(new Handler(Looper.getMainLooper()));
        waitFor("real name", () -> server.realName(userId) != null);
        // The captured log is searched to check that the ID number never appears in any message.
        assertTrue("the ID number stays out of the log", ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("110101199003074514")));
        // After verification the same close button is allowed to finish the page.
        click(page, "qw_smrz_close");
        waitFor("closed", page::isFinishing);
    }

    @Test
    public void unreadableIdCardCheckReplyKeepsThePageAndSaysSo() throws Exception {
        login();
        MCSMRZActivity page = start(MCSMRZActivity.class,
                new Intent(activity, MCSMRZActivity.class).putExtra("html", forcedRealNamePage()));
        // The next ID-card check reply is HTML instead of the expected data, so parsing it fails.
        server.answerNext("CheckIdcardsUrl", "<html>502 Bad Gateway</html>", false);
        click(page, "qw_smrz_close");
        // A reply that cannot be parsed gives the parse-error toast and keeps the page open
        // instead of closing it.
        waitForToast("解析数据异常");
        assertFalse(page.isFinishing());
    }

    // ------------------------------------------------------------------ 6. dialogs nothing in the SDK opens

    private <T extends DialogFragment> T show(T dialog, String tag) {
        // `executePendingTransactions` attaches the fragment at once, and `idle` runs the main
        // looper so the dialog is showing before its views are used.
        dialog.show(activity.getFragmentManager(), tag);
        activity.getFragmentManager().executePendingTransactions();
        idle();
        return dialog;
    }

    private static boolean gone(DialogFragment dialog) {
        // Counts a dialog as gone when it was never created or is no longer showing, which covers
        // dismissed fragments.
        return dialog.getDialog() == null || !dialog.getDialog().isShowing();
    }

    @Test
    public void standaloneDialogsDoWhatTheirButtonsSay() {
        List<String> calls = new ArrayList<>();
        // This request fills the helper URL in `MCHConstant`, which the helper dialog's confirm
        // button opens.
        new RegisterToZSProcess(activity).post(new Handler(Looper.getMainLooper()));
        waitFor("helper url", () -> !MCHConstant.getInstance().getZhushouUrl().isEmpty());

        ToZsDialog toZs = show(new ToZsDialog(activity), "tozs");
        click(toZs, "bt_zs1");
        Intent helper = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZhushouWebActivity.class.getName(), helper.getComponent().getClassName());
        // The helper screen receives the helper URL as its "html" extra, and the dialog closes
        // itself.
        assertEquals(server.baseUrl() + "/Zhushou", helper.getStringExtra("html"));
        assertTrue(gone(toZs));
        ToZsDialog toZsBack = show(new ToZsDialog(activity), "tozs2");
        click(toZsBack, "back_zs1");
        assertTrue(gone(toZsBack));
        ToZsDialogNo toZsNo = show(new ToZsDialogNo(activity), "tozsno");
        click(toZsNo, "back_zs_a");
        assertTrue(gone(toZsNo));

        PlatformWbzfAppDownloadDialog download = new PlatformWbzfAppDownloadDialog(activity);
        download.setContent("下载助手？");
        // The confirm handler records "download", and clicking confirm also closes the dialog.
        download.setQueDinOnClick(v -> calls.add("download"));
        show(download, "download");
        assertEquals("下载助手？", text(download, "qw_app_download_content"));
        click(download, "qw_app_download_qd");
        assertTrue(gone(download));

        PlatformKaQuanShuoMingDialog terms = show(new PlatformKaQuanShuoMingDialog(activity), "terms");
        assertTrue(text(terms, "qw_kaquan_shuoming").contains("测试游戏"));
        click(terms, "qw_kaquan_shuoming_close");
        assertTrue(gone(terms));

        PlatformNeedIdCardDialog idCard = new PlatformNeedIdCardDialog(activity, false);
        idCard.setAccount("acc001");
        idCard.setPassword("pwd001");
        idCard.setPlatformRegisterCallback(new PlatformRegisterCallback() {
            @Override
            public void platformRegister(String a, String b, String c, String d, String e, String f, String g) {
            }

            @Override
            public void startRegister(String acc, String pwd, String message, String res, String inviter, String name,
                    String id) {
                calls.add(String.join(",", "register", acc, pwd, name, id));
            }

            @Override
            public void getPhoneValidateMessage(View v, String phone, RefreshVerifyCode refresh) {
            }
        });
        show(idCard, "idcard");
        click(idCard, "qw_idcard_tijiao");
        // Submitting with an empty name is refused with a toast, and the dialog stays open.
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
        ((TextView) view(idCard, "qw_idcard_name")).setText("张三");
        ((TextView) view(idCard, "qw_idcard_num")).setText("110101199003074514");
        // With name and ID filled, submitting closes the dialog and passes account, password, name
        // and ID to `startRegister`.
        click(idCard, "qw_idcard_tijiao");
        assertTrue(gone(idCard));

        List<String> back = new ArrayList<>();
        // The guest sys id and password set here are what the upgrade callback reports alongside
        // the new account.
        PersonalCenterModel.getInstance().channelAndGame.setSysid("yk1");
        PersonalCenterModel.getInstance().channelAndGame.setSyspwd("ykpw");
        new PlatformYoukeRegisterInfoDialog.Builder().setBackdClick(v -> back.add("back"))
                .setQuickRegisterCallback((acc, pwd, sysid, syspwd, name, id) ->
                        calls.add(String.join(",", "upgrade", acc, pwd, sysid, syspwd, name, id)))
                .show(activity, activity.getFragmentManager());
        idle();
        DialogFragment info = (DialogFragment) fragment("PlatformYoukeRegisterInfoDialog");
        ((TextView) view(info, "qw_youke_register_account")).setText("newacc1");
        ((TextView) view(info, "qw_youke_register_password")).setText("newpwd1");
        // Quick register reports empty name and id, which shows as the trailing ",," in the
        // expected calls.
        click(info, "btn_mc_platform_quickregister");
        // The back button closes the dialog and runs the back handler exactly once.
        click(info, "qw_youke_register_back");
        assertTrue(gone(info));
        assertEquals(Arrays.asList("back"), back);

        PlatformPTBEditDialog amount = new PlatformPTBEditDialog(activity);
        amount.setcInfo(n -> calls.add("amount " + n));
        show(amount, "amount");
        // Confirming the amount dialog is refused when the field is empty and again when it is 0;
        // "30" is accepted.
        click(amount, "qw_wbcz_edit_quedin");
        assertEquals("请填写充值数量", ShadowToast.getTextOfLatestToast());
        ((TextView) view(amount, "qw_wbcz_edit")).setText("0");
        click(amount, "qw_wbcz_edit_quedin");
        assertEquals("充值数量不能为0", ShadowToast.getTextOfLatestToast());
        ((TextView) view(amount, "qw_wbcz_edit")).setText("30");
        click(amount, "qw_wbcz_edit_quedin");
        assertTrue(gone(amount));

        PlatformHuoDongGetTiShi reward = new PlatformHuoDongGetTiShi(activity);
        reward.setContentString("领取成功");
        show(reward, "huodong");
        assertEquals("领取成功", text(reward, "qw_hdts_content"));
        click(reward, "qw_hdts_quedin");
        assertTrue(gone(reward));

        // The order matches the clicks: download, ID-card register, guest upgrade, then the amount
        // callback with 30.
        assertEquals(Arrays.asList("download", "register,acc001,pwd001,张三,110101199003074514",
                "upgrade,newacc1,newpwd1,yk1,ykpw,,", "amount 30"), calls);
    }

    @Test
    public void centreDialogsCloseWhenTheGameScreenIsRecreated() {
        // Each of the seven entries opens one dialog under its tag on the game activity; an empty
        // list is expected for the whole set after recreation.
        assertEquals(List.of(), backAfterRecreate(Map.of(
                "youketishi", game -> new PlatfromAccountSettingYouKeDialog(game).show(game.getFragmentManager(), "youketishi"),
                "youkephoneregister", game -> new PlatformYouKePhoneRegisterDialog(game).show(game.getFragmentManager(), "youkephoneregister"),
                "huodong", game -> new PlatformHuoDongGetTiShi(game).show(game.getFragmentManager(), "huodong"),
                "terms", game -> new PlatformKaQuanShuoMingDialog(game).show(game.getFragmentManager(), "terms"),
                "PlatformGiftDialog", game -> new PlatformGiftDialog.Builder().show(game, server.baseUrl(), game.getFragmentManager()),
                "tozs", game -> new ToZsDialog(game).show(game.getFragmentManager(), "tozs"),
                "tozsno", game -> new ToZsDialogNo(game).show(game.getFragmentManager(), "tozsno"))));
    }
}

/*
 * Drives the SDK's pay flow under Robolectric and checks what the server received and what the
 * game's pay callback got. Each test logs in a new account through the login dialog, opens the pay
 * screen with an OrderInfo, picks a channel and taps pay. The helpers share the server, the
 * `account` field and the `results` list, so `openPay` must follow `login`, and `payWith` must run
 * on a screen that `openPay` returned. A page started for result is launched by hand, and its
 * result is handed back through `receiveResult` in `backFromPage`. The SDK's requests run in the
 * background, so most steps poll with `waitFor` instead of asserting at once.
 */
package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.weldatra.paysdk.activity.ChoosePayActivity;
import com.weldatra.paysdk.activity.JdWapActivity;
import com.weldatra.paysdk.activity.MCSMRZActivity;
import com.weldatra.paysdk.activity.MCSaoMaActivity;
import com.weldatra.paysdk.activity.NewPayActivity;
import com.weldatra.paysdk.activity.PTBPayResultActivity;
import com.weldatra.paysdk.activity.WFTWebActivity;
import com.weldatra.paysdk.activity.ZFBWapActivity;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.dialog.PlatformPTBEditDialog;
import com.weldatra.paysdk.dialog.PlatformWbzfAppDownloadDialog;
import com.weldatra.paysdk.dialog.PlatformZhifuYoukeDialog;
import com.weldatra.paysdk.dialog.SelectPTBTypeDialog;
import com.weldatra.paysdk.entity.OrderInfo;
import com.weldatra.paysdk.http.process.YLOrderInfoProcess;
import com.weldatra.paysdk.utils.PreSharedManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.PlatformServer;

/** Paying: the pay screen and each channel, the platform currency, real name before pay, H5 pay. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTestBase {
    /**
     * Static so that numbering carries across test instances (JUnit makes a new instance per
     * test), giving names like "payer1", "payer2"; the guest-upgrade test takes its "upgraded"
     * names from the same counter.
     */
    private static int accounts;
    /** What the game's payCallback received, in order. */
    private final List<Integer> results = new ArrayList<>();
    /**
     * Set by `login()` and read by `relogin` and by the balance and credit calls on the server.
     */
    private String account;

    /**
     * Each channel runs two rounds on one pay screen: an unpaid round, where results stay at [2],
     * and a paid round, where a second order adds 2 and success adds 1, giving [2, 2, 1].
     */
    @Test
    public void payPagesVerifyTheOrderOnReturn() {
        // Registers these packages so that channels checking for an installed app get past that
        // check (without it, the wx channel shows the not-installed toast, as the screen test
        // expects).
        installApps("com.eg.android.AlipayGphone", "com.tencent.mm");
        login();
        // radio, order endpoint, page, unpaid message (the Alipay app's first failed check is silent)
        Object[][] channels = {
                { "rb_mc_zfb_pay", "WFTOrderInfoUrl", WFTWebActivity.class, "" },
                { "rb_mc_wx_pay", "WFTOrderInfoUrl", WFTWebActivity.class, "您未完成支付" },
                { "rb_mc_wx_pay_app", "WxAppOrderInfoUrl", WFTWebActivity.class, "您未完成支付" },
                { "rb_mc_yinlian_pay", "YinLianPayUrl", WFTWebActivity.class, "您未完成支付" },
                { "rb_mc_zfbwap_pay", "ZfbOrderInfoUrl", ZFBWapActivity.class, "支付失败" },
                { "rb_mc_zfbwap_pay_websaoma", "ZfbtwoOrderInfoUrl", ZFBWapActivity.class, "支付失败" } };
        for (Object[] ch : channels) {
            String radio = (String) ch[0];
            // A new pay screen and callback per channel, so each row's expected list starts empty.
            results.clear();
            ChoosePayActivity pay = openPay(6, "G-" + radio);

            PlatformServer.Order order = payWith(pay, radio, (String) ch[1]);
            assertEquals(radio, "[2]", results.toString());
            // The page the tap started for result; its "html" extra is the pay URL, which must
            // carry the order number.
            IntentForResult page = shadowOf(pay).getNextStartedActivityForResult();
            assertEquals(radio, ((Class<?>) ch[2]).getName(), page.intent.getComponent().getClassName());
            String payUrl = page.intent.getStringExtra("html");
            assertTrue(radio + " " + payUrl, payUrl.contains(order.orderNo));

            // Clears earlier toasts, so that the checks below see only what the order verification
            // shows.
            ShadowToast.reset();
            backFromPage(pay, page);
            String unpaid = (String) ch[3];
            // The empty message marks the row whose failed check shows nothing, so the wait is on
            // the flag that check clears rather than on a toast.
            if (unpaid.isEmpty()) {
                // the first failed check after an Alipay-app order answers "" and clears this flag
                waitFor("silent check", () -> !MCHConstant.getInstance().getIsZfbPay());
                // Runs pending main-looper work, so that a toast posted late would still be caught
                // by the assertFalse.
                idle();
                assertFalse(radio, ShadowToast.showedToast("您未完成支付"));
            } else {
                waitFor(radio + " unpaid", () -> unpaid.equals(ShadowToast.getTextOfLatestToast()));
            }
            // The verification request sent on return carries the number of the order just made.
            assertEquals(radio, order.orderNo, last("WftWebVerificationUrl").get("out_trade_no"));
            assertEquals(radio, "[2]", results.toString());

            // Works on the same screen, because `backFromPage` waited until the screen had redrawn
            // its pay button.
            order = payWith(pay, radio, (String) ch[1]);
            // Marked paid before the page returns, so the verification sent on return finds it
            // paid.
            server.markPaid(order.orderNo);
            backFromPage(pay, shadowOf(pay).getNextStartedActivityForResult());
            waitFor(radio + " paid", () -> results.contains(1));
            assertEquals(radio, "[2, 2, 1]", results.toString());
            // A successful payment finishes the pay screen.
            assertTrue(radio, pay.isFinishing());
        }
    }

    /**
     * After the return check has already failed, the later `wxPaySuccess` call is the only thing
     * that can check the order again and produce the 1.
     */
    @Test
    public void weChatResultReachesThePayScreenThroughApiCallback() {
        installApps("com.tencent.mm");
        login();
        ChoosePayActivity pay = openPay(6, "G-wxresult");
        PlatformServer.Order order = payWith(pay, "rb_mc_wx_pay_app", "WxAppOrderInfoUrl");
        backFromPage(pay, shadowOf(pay).getNextStartedActivityForResult());
        waitFor("unpaid", () -> "您未完成支付".equals(ShadowToast.getTextOfLatestToast()));
        server.markPaid(order.orderNo);

        ApiCallback.getWXCallback().wxPaySuccess();
        waitFor("paid", () -> results.contains(1));
    }

    /**
     * Both QR channels finish the pay screen and start MCSaoMaActivity with the order in its
     * "maUrl"; the QR screen's back arrow then adds 0, so each row ends at [2, 0].
     */
    @Test
    public void qrChannelsShowTheQrScreen() {
        login();
        String[][] channels = { { "rb_mc_zfbwap_pay_saoma", "020" }, { "rb_mc_wx_pay_saoma", "010" } };
        for (String[] ch : channels) {
            results.clear();
            ChoosePayActivity pay = openPay(6, "G-" + ch[0]);
            // The "010" row orders through WxErWeiMaUrl and the "020" row through ErWeiMaUrl, and
            // the request's "type" must echo the code.
            String endpoint = "010".equals(ch[1]) ? "WxErWeiMaUrl" : "ErWeiMaUrl";
            PlatformServer.Order order = payWith(pay, ch[0], endpoint);
            assertEquals(ch[1], last(endpoint).get("type"));
            waitFor("QR screen", pay::isFinishing);
            Intent qr = shadowOf(pay).getNextStartedActivity();
            assertEquals(MCSaoMaActivity.class.getName(), qr.getComponent().getClassName());
            assertTrue(qr.getStringExtra("maUrl").contains(order.orderNo));

            // `setup()` takes the QR screen through create, start and resume before its back arrow
            // is tapped.
            ActivityController<MCSaoMaActivity> screen = Robolectric.buildActivity(MCSaoMaActivity.class, qr).setup();
            view(screen.get(), "tx_mch_saoma_back").performClick();
            screen.destroy();
            assertEquals(ch[0], "[2, 0]", results.toString());
        }
    }

    /**
     * Same two rounds as the page test (unpaid, then paid, ending at [2, 2, 1]), but through
     * JdWapActivity.
     */
    @Test
    public void jdFormVerifiesTheOrderOnReturn() {
        login();
        ChoosePayActivity pay = openPay(6, "G-jd");
        PlatformServer.Order order = payWith(pay, "rb_mc_jdwap_pay", "JdOrderUrl");
        IntentForResult form = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(JdWapActivity.class.getName(), form.intent.getComponent().getClassName());
        // This form's URL is a fixed page with no order number, so the order is matched through
        // the verification request instead.
        assertEquals(server.baseUrl() + "/JdPayPage", form.intent.getStringExtra("html"));
        backFromPage(pay, form);
        waitFor("JD unpaid", () -> "您未完成支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(order.orderNo, last("WftWebVerificationUrl").get("out_trade_no"));

        order = payWith(pay, "rb_mc_jdwap_pay", "JdOrderUrl");
        server.markPaid(order.orderNo);
        backFromPage(pay, shadowOf(pay).getNextStartedActivityForResult());
        waitFor("JD paid", () -> results.contains(1));
        assertEquals("[2, 2, 1]", results.toString());
    }

    @Test
    public void payScreenShowsContactAndChannelsAndItsBackCancels() {
        login();
        server.setPayContact("", "400-123-4567");
        // The test expects this switch string to leave the platform currency and wx QR radios
        // visible, and the wx and other radios checked below hidden.
        server.setPaySwitch("00000100001");
        ChoosePayActivity pay = openPay(6, "G-screen");
        assertEquals("400-123-4567", text(pay, "tv_item_qw"));
        assertEquals(View.VISIBLE, view(pay, "rb_mc_ptb_pay").getVisibility());
        assertEquals(View.VISIBLE, view(pay, "rb_mc_wx_pay_saoma").getVisibility());
        assertEquals(View.GONE, view(pay, "rb_mc_wx_pay").getVisibility());
        assertEquals(View.GONE, view(pay, "rb_mc_zfb_pay").getVisibility());

        ((RadioButton) view(pay, "rb_mc_wx_pay")).setChecked(true);
        // No packages are installed in this test, so the app check refuses the wx channel.
        view(pay, "btn_mc_pay").performClick();
        waitForToast("您还未安装微信，无法使用微信支付");
        ((RadioButton) view(pay, "rb_mc_wx_pay")).setChecked(false);
        // With nothing checked, the tap is refused before any order.
        view(pay, "btn_mc_pay").performClick();
        waitForToast("请选择支付方式");
        // Neither refused tap reached the server with this game order.
        assertTrue(ordersOf("G-screen").isEmpty());

        // Each tap on the pay button adds 2 to results even when refused, and the back arrow adds
        // 0, so two taps and back give [2, 2, 0].
        view(pay, "iv_mch_pay_back").performClick();
        assertEquals("[2, 2, 0]", results.toString());
        assertTrue(pay.isFinishing());
    }

    /**
     * A 6-yuan order is refused on a zero balance; after a credit of 10 and a new login it is
     * paid, leaving 10 − 6 = 4.
     */
    @Test
    public void platformCurrencyPaysFromTheCreditedBalance() {
        login();
        ChoosePayActivity pay = openPay(6, "G-ptb1");
        payWithPlatformCurrency(pay);
        waitForToast("平台币不足，请使用其它支付方式！");
        assertTrue(ordersOf("G-ptb1").isEmpty());

        // The credit is made on the server; the SDK sees it only after `relogin`.
        server.credit(account, 10);
        relogin();
        ChoosePayActivity paying = openPay(6, "G-ptb2");
        // The confirm dialog shows the balance with two decimals.
        assertEquals("玩贝余额:10.00", payWithPlatformCurrency(paying));
        waitFor("paid", () -> results.contains(1));
        // The refused first attempt's 2 stays in results, so the list reads [2, 2, 1].
        assertEquals("[2, 2, 1]", results.toString());
        Intent done = shadowOf(paying).getNextStartedActivity();
        assertEquals(PTBPayResultActivity.class.getName(), done.getComponent().getClassName());
        // The result screen gets the order price as a string.
        assertEquals("6", done.getStringExtra("price"));
        assertEquals(4.0, server.balance(account), 0.001);
        assertTrue(paying.isFinishing());
    }

    /**
     * A coupon of 2 off at 5 or more turns the 6-yuan order into 4.00, paid from a balance of 10,
     * which leaves 6. A second coupon of 6 off brings the price to 0.00, which only the platform
     * currency may pay.
     */
    @Test
    public void couponLowersThePriceAndZeroAllowsOnlyPlatformCurrency() {
        login();
        server.credit(account, 10);
        relogin();
        String coupon = server.addCoupon(account, "5", "2");
        ChoosePayActivity pay = openPay(6, "G-coupon");
        assertEquals("¥4.00", text(pay, "textView5"));
        assertEquals("已减去2(满5减2)", text(pay, "qw_pay_kaquan_content"));
        payWithPlatformCurrency(pay);
        waitFor("paid", () -> results.contains(1));
        // The coupon's id travels with the platform-currency pay request.
        assertEquals(coupon, last("PTBPayUrl").get("coupon_id"));
        assertEquals(6.0, server.balance(account), 0.001);

        server.addCoupon(account, "6", "6");
        results.clear();
        pay = openPay(6, "G-free");
        assertEquals("¥0.00", text(pay, "textView5"));
        RadioButton ptb = view(pay, "rb_mc_ptb_pay");
        assertTrue(ptb.isChecked());
        ((RadioButton) view(pay, "rb_mc_zfbwap_pay")).setChecked(true);
        assertEquals("0元仅支持玩贝充值！", ShadowToast.getTextOfLatestToast());
        assertTrue(ptb.isChecked());
    }

    /**
     * With real name required, opening the pay screen shows an alert, and its OK button leads to
     * MCSMRZActivity without making an order; the H5 pay page leads the same way.
     */
    @Test
    public void realNameRequiredLeadsToTheRealNamePage() {
        login();
        server.requireRealName(true);
        ChoosePayActivity pay = openPay(6, "G-rz");
        // Kept so the H5 wait below can tell a new alert from this one.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("提示", text(alert, "mch_renzheng_title"));
        alert.findViewById(id("mch_renzheng_ok")).performClick();
        waitFor("real-name page", pay::isFinishing);
        Intent page = shadowOf(pay).getNextStartedActivity();
        assertEquals(MCSMRZActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("html").startsWith(server.baseUrl() + "/ShiMing"));
        // The real-name page must load its "html" extra in its WebView.
        MCSMRZActivity smrz = start(MCSMRZActivity.class, page);
        WebView web = view(smrz, "qw_smrz_wv");
        assertEquals(page.getStringExtra("html"), shadowOf(web).getLastLoadedUrl());
        assertTrue(ordersOf("G-rz").isEmpty());

        // an H5 pay page asks the same and leads to the same page
        Intent h5 = new Intent(activity, NewPayActivity.class).putExtra("html", server.baseUrl() + "/pay/pay_h5?ex_no=G-rz");
        NewPayActivity h5Pay = start(NewPayActivity.class, h5);
        // the page's own "正在加载" progress dialog comes first
        waitFor("H5 real-name alert", () -> ShadowDialog.getLatestDialog() != alert
                && ShadowDialog.getLatestDialog().findViewById(id("mch_renzheng_ok")) != null);
        ShadowDialog.getLatestDialog().findViewById(id("mch_renzheng_ok")).performClick();
        waitFor("H5 real-name page", h5Pay::isFinishing);
        assertEquals(MCSMRZActivity.class.getName(), shadowOf(h5Pay).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A guest sees a tip on the pay screen and registers from it; the new account must keep the
     * guest's user id, and the game's relogin hook must be called.
     */
    @Test
    public void guestGetsThePayTipAndRegistersFromIt() {
        List<String> relogins = reloginHook();
        String sysId = loginAsGuest();
        server.requireRealName(true);
        ChoosePayActivity pay = openPay(6, "G-guest");
        Fragment tip = pay.getFragmentManager().findFragmentByTag("PlatformZhifuYoukeDialog");
        assertEquals("您还是试玩账号，建议您尽快注册成为正式账号，以保证账号安全。", text(tip, "mch_hint_tv"));
        click(tip, "mch_hint_to_register");
        Fragment register = pay.getFragmentManager().findFragmentByTag("PlatformYoukeRegisterDialog");
        String name = "upgraded" + (++accounts);
        type(register, "qw_youke_register_account", name);
        type(register, "qw_youke_register_password", "secret12");
        click(register, "btn_mc_platform_quickregister");
        waitFor("relogin", () -> !relogins.isEmpty());
        // The same user id means the guest's account was renamed, not a second one made.
        assertEquals(server.userIdOf(sysId), server.userIdOf(name));
        // After the upgrade, "logincode" holds the value that `loginWith` sets for an account
        // login.
        assertEquals("putong", PreSharedManager.getString("logincode", activity));
        assertTrue(pay.isFinishing());
    }

    /**
     * The H5 page's URL comes from its "html" extra; the bridge's showToast with the success text
     * makes the SDK check the game order, which is unpaid the first time and paid the second.
     */
    @Test
    public void h5PayPageVerifiesTheGameOrder() throws Exception {
        String userId = login();
        NewPayActivity page = openH5Pay(userId, "G-h5");
        WebView web = view(page, "pay_web");
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(page.getIntent().getStringExtra("html"), url);
        fetch(url); // what the WebView's load does on the stand-in: the page makes the order
        // The fetch just made the newest order, so the last one in the list is this page's.
        PlatformServer.Order order = server.orders().get(server.orders().size() - 1);
        assertEquals("G-h5", order.exNo);

        contact(web, "showToast", "支付成功");
        waitFor("unpaid", () -> "未完成支付".equals(ShadowToast.getTextOfLatestToast()));
        // The check is sent with the game's order number, not the server's.
        assertEquals("G-h5", last("CheckPayUrl").get("eon_param"));
        server.markPaid(order.orderNo);
        contact(web, "showToast", "支付成功");
        waitFor("paid", () -> results.contains(1));
        assertTrue(page.isFinishing());
    }

    /**
     * A reply that is not data, queued with `answerNext`, must end in the server-error toast and a
     * pay button that is enabled again; on the H5 page it ends in the unpaid toast.
     */
    @Test
    public void unreadableVerifyRepliesAreToldAsFailures() throws Exception {
        installApps("com.tencent.mm");
        String userId = login();
        String[][] channels = { { "rb_mc_wx_pay", "WFTOrderInfoUrl" }, { "rb_mc_zfbwap_pay", "ZfbOrderInfoUrl" } };
        for (String[] ch : channels) {
            ChoosePayActivity pay = openPay(6, "G-bad-" + ch[0]);
            payWith(pay, ch[0], ch[1]);
            // Queued before the return, because the verification is sent while the pay screen
            // takes back the page's result.
            server.answerNext("WftWebVerificationUrl", "<html>502 Bad Gateway</html>", false);
            ShadowToast.reset();
            backFromPage(pay, shadowOf(pay).getNextStartedActivityForResult());
            waitForToast("服务器数据异常");
            assertTrue(ch[0], view(pay, "btn_mc_pay").isEnabled());
        }
        NewPayActivity page = openH5Pay(userId, "G-bad-h5");
        server.answerNext("CheckPayUrl", "<html>502 Bad Gateway</html>", false);
        contact(view(page, "pay_web"), "showToast", "支付成功");
        waitForToast("未完成支付");
    }

    /**
     * Values holding "&", "=", spaces and non-ASCII text must arrive whole at the server, so
     * `getUrl` must encode each one. "game_name" is not set on the process here and is expected
     * from the SDK's own setup.
     */
    @Test
    public void unionPayUrlCarriesTheGoodsAndRoleWhole() throws Exception {
        YLOrderInfoProcess process = new YLOrderInfoProcess();
        process.setGoodsName("金币&钻石");
        process.setExtend("order=9&zone=2");
        process.setServer("一区 s1");
        process.setRole("勇者");
        fetch(process.getUrl());
        Map<String, String> sent = last("YinLianPayUrl");
        assertEquals("金币&钻石", sent.get("title"));
        assertEquals("order=9&zone=2", sent.get("extend"));
        assertEquals("一区 s1", sent.get("player_server"));
        assertEquals("勇者", sent.get("player_role"));
        assertEquals("测试游戏", sent.get("game_name"));
    }

    @Test
    public void h5PayPageHandsPayAppLinksToTheirApps() throws Exception {
        NewPayActivity page = openH5Pay(login(), "G-links");
        WebView web = view(page, "pay_web");
        // Each app link is taken over by the page's client and started as an ACTION_VIEW intent
        // that carries the link as data.
        for (String link : new String[] { "weixin://wap/pay?prepayid=1", "alipays://platformapi/startApp?appId=2" }) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
            Intent app = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, app.getAction());
            assertEquals(link, app.getDataString());
        }
        // From here Robolectric throws when no activity resolves an intent, so the third link
        // finds no app and the page shows its toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=2"));
        assertEquals("未安装支付应用", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each entry maps a fragment tag to a way of showing that dialog on the game screen; an empty
     * list from `backAfterRecreate` is the pass condition.
     */
    @Test
    public void payDialogsCloseWhenTheGameScreenIsRecreated() {
        assertEquals(List.of(), backAfterRecreate(Map.of(
                "PlatformZhifuYoukeDialog", game -> new PlatformZhifuYoukeDialog.Builder().show(game, "试玩", game.getFragmentManager()),
                "SelectPTBTypeDialog", game -> new SelectPTBTypeDialog.Builder().show(game, game.getFragmentManager()),
                "amount", game -> new PlatformPTBEditDialog(game).show(game.getFragmentManager(), "amount"),
                "download", game -> new PlatformWbzfAppDownloadDialog(game).show(game.getFragmentManager(), "download"))));
    }

    // ---------------------------------------------------------------- helpers

    /** A new formal account, logged in through the SDK's login dialog; returns its user id. */
    private String login() {
        // Names run "payer1", "payer2" and so on, from the shared counter.
        account = "payer" + (++accounts);
        // `registerAccount` returns the new account's user id, which the H5 tests put into the
        // page URL.
        String userId = server.registerAccount(account, "secret12");
        relogin();
        return userId;
    }

    /** Logs in again, so that the SDK reads the balance anew. */
    private void relogin() {
        loginWith(account, "secret12", account);
    }

    /** Logs in through the login dialog and waits for the user info (account name and balance). */
    private void loginWith(String name, String password, String accountName) {
        // an account login last time, no saved password: startlogin opens the login dialog
        PreSharedManager.setString("logincode", "putong", activity);
        PreSharedManager.setString("password", "", activity);
        // 1 is the error code of a successful login in these tests; a refused login gives -1.
        assertEquals(1, login(name, password).getmErrCode());
        // Formatted as the SDK keeps the balance, for example 10 to "10.00"; ROOT keeps the
        // decimal point as "." whatever the default locale is.
        String balance = String.format(java.util.Locale.ROOT, "%.2f", server.balance(name));
        // Both values must match, so that user info left from an earlier login of another account
        // cannot end the wait.
        waitFor("user info", () -> balance.equals(PersonalCenterModel.getInstance().getUserPtb())
                && accountName.equals(PersonalCenterModel.getInstance().getAccount()));
    }

    /** A guest made and logged in by the SDK's guest login; returns its sys_id once the user info is there. */
    private String loginAsGuest() {
        // Waits for user info with a zero balance and an empty account name, which is what the
        // guest case expects.
        MCApiFactory.getMCApi().login(activity);
        waitFor("guest user info", () -> "0.00".equals(PersonalCenterModel.getInstance().getUserPtb())
                && "".equals(PersonalCenterModel.getInstance().getAccount()));
        return PersonalCenterModel.getInstance().channelAndGame.getSysid();
    }

    /**
     * Each order is 6-yuan diamonds by default, with extend info "ext-" followed by the game order
     * number, so the server's records can be matched by `exNo`.
     */
    private ChoosePayActivity openPay(int yuan, String exNo) {
        OrderInfo order = new OrderInfo();
        order.setProductName("钻石");
        order.setProductDesc("60钻石");
        order.setAmount(yuan);
        order.setExtendInfo("ext-" + exNo);
        order.setEx_no(exNo);
        order.setPlayer_server("s1");
        order.setPlayer_role("hero");
        order.setPlayer_level("10");
        // screens started before this pay must not pass for the ones it starts
        shadowOf(activity).clearNextStartedActivities();
        // `results::add` is the game's pay callback, so every code it reports lands in `results`
        // in order.
        MCApiFactory.getMCApi().pay(activity, activity.getFragmentManager(), order, results::add);
        ChoosePayActivity pay = startNext(activity, ChoosePayActivity.class);
        // The pay screen shows a progress dialog while it asks for the pay switch, and the radios'
        // visibility depends on that answer, so no radio may be touched before the dialog is gone.
        waitFor("pay switch answer", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        return pay;
    }

    private NewPayActivity openH5Pay(String userId, String exNo) throws Exception {
        OrderInfo order = new OrderInfo();
        order.setProductName("钻石");
        order.setAmount(6);
        order.setEx_no(exNo);
        // the game's order and callback, which NewPayActivity reads (the pay screen it starts is left unopened)
        MCApiFactory.getMCApi().pay(activity, activity.getFragmentManager(), order, results::add);
        // Takes the pay screen's intent off the queue, so it is not mistaken for one started later
        // from the game activity.
        shadowOf(activity).getNextStartedActivity();
        // Only the title needs URL encoding; UTF-8 matches how the page will decode it.
        String html = server.baseUrl() + "/pay/pay_h5?user_id=" + userId + "&price=6&title="
                + URLEncoder.encode("钻石", "UTF-8") + "&ex_no=" + exNo;
        Intent intent = new Intent(activity, NewPayActivity.class).putExtra("html", html);
        NewPayActivity page = start(NewPayActivity.class, intent);
        // The view can be missing before the page has laid out, so the wait checks both that the
        // view exists and that the WebView has loaded a URL.
        waitFor("page loaded", () -> view(page, "pay_web") != null
                && shadowOf((WebView) view(page, "pay_web")).getLastLoadedUrl() != null);
        return page;
    }

    /** Chooses the channel and taps pay; returns the order the stand-in made. */
    private PlatformServer.Order payWith(ChoosePayActivity pay, String radio, String endpoint) {
        // Counted first, so the wait looks for a new request to this endpoint and not an earlier
        // one.
        int before = server.requests(endpoint).size();
        // Cleared so that `peekNextStartedActivity` sees only the page this tap starts.
        shadowOf(pay).clearNextStartedActivities();
        ((RadioButton) view(pay, radio)).setChecked(true);
        view(pay, "btn_mc_pay").performClick();
        waitFor(radio + " order", () -> server.requests(endpoint).size() > before
                && shadowOf(pay).peekNextStartedActivity() != null);
        // Takes the newest order as this tap's, which holds only while nothing else orders at the
        // same time.
        return server.orders().get(server.orders().size() - 1);
    }

    /**
     * Chooses the platform currency, taps its pay button and confirms in SelectPTBTypeDialog;
     * returns the balance the dialog showed.
     */
    private String payWithPlatformCurrency(ChoosePayActivity pay) {
        ((RadioButton) view(pay, "rb_mc_ptb_pay")).setChecked(true);
        // The platform currency has its own pay button instead of `btn_mc_pay`.
        view(pay, "btn_mc_ptb_pay").performClick();
        // Lets the dialog fragment's transaction commit, so the tag lookup can find it.
        idle();
        DialogFragment confirm = (DialogFragment) pay.getFragmentManager().findFragmentByTag("SelectPTBTypeDialog");
        assertNotNull(confirm);
        String balance = text(confirm, "qw_ptb_balance");
        view(confirm, "qw_ptb_confirm").performClick();
        // Runs the confirm's posted work before the caller starts waiting on results.
        idle();
        return balance;
    }

    /** Closes the pay page with its back arrow and hands its result to the pay screen. */
    private void backFromPage(ChoosePayActivity pay, IntentForResult started) {
        // Launches the page from the very intent the pay screen started, with its class resolved
        // by `classOf`.
        Activity page = start(classOf(started.intent), started.intent);
        view(page, "iv_mch_header_back").performClick();
        assertTrue(page.isFinishing());
        // The wait below treats a new `btn_mc_pay` object as the sign that the pay screen has
        // redrawn after taking the result.
        View oldButton = view(pay, "btn_mc_pay");
        // Hands the page's result code and intent to the pay screen as if the system had returned
        // them.
        shadowOf(pay).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitFor("pay screen again", () -> view(pay, "btn_mc_pay") != oldButton);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        // A class that cannot be loaded fails the test as an AssertionError instead of a checked
        // exception.
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers a bare PackageInfo per name, enough for package-manager lookups by name to find
     * it.
     */
    private void installApps(String... packages) {
        for (String p : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    /** Calls a method of the page's "contact" bridge, as the page's script would. */
    private static void contact(WebView web, String method, String arg) throws Exception {
        // The object the page registered under "contact", called by reflection as the page's
        // script would call it.
        Object bridge = shadowOf(web).getJavascriptInterface("contact");
        Method m = bridge.getClass().getMethod(method, String.class);
        // Lets `invoke` reach the method even if the bridge's class is not public.
        m.setAccessible(true);
        m.invoke(bridge, arg);
    }

    private static void fetch(String url) throws Exception {
        // Reads the whole reply and discards it; only the server's side effect, such as a new
        // order, matters.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            in.readAllBytes();
        }
    }

    /**
     * Filters the server's orders by game order number; an empty list means nothing was ordered
     * under that number.
     */
    private static List<PlatformServer.Order> ordersOf(String exNo) {
        List<PlatformServer.Order> list = new ArrayList<>();
        for (PlatformServer.Order o : server.orders()) {
            if (exNo.equals(o.exNo)) {
                list.add(o);
            }
        }
        return list;
    }
}

/*
 * Drives the SDK's session features under Robolectric against the PlatformServer that SdkTestBase
 * starts once per class. Most tests first log in through the login() helper, which registers a new
 * account, goes through the SDK's login dialog and waits until the server sees the user's push
 * channel. Then they push messages, start the polling service or call the API. They move the main
 * looper's clock on with advance() so that delayed steps and polls fire. The static accounts
 * counter and the relogins list, set again before each test, are the only state the tests keep
 * between helpers.
 */
package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;

import com.reyun.tracking.sdk.Tracking;
import com.umeng.analytics.MobclickAgent;
import com.weldatra.paysdk.activity.MCSMRZActivity;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.callback.CheckCurrentStatusCallback;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.entity.ChannelAndGameinfo;
import com.weldatra.paysdk.gamerole.GameInfo;
import com.weldatra.paysdk.server.MCHLunXunService;
import com.weldatra.paysdk.utils.PreSharedManager;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jsModule.JsApi;

/**
 * The session jobs around a logged-in user: switching account, the re-login hook, the exit dialog,
 * the game's Activity list, the push channel, the polling service, the role and online-time
 * reports, the shake listener and the JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends SdkTestBase {
    /**
     * Static, so it keeps counting across the tests of the class while the one server stays up;
     * each call of login() gets a name not used before: player1, then player2, and so on.
     */
    private static int accounts;
    /**
     * The same object the base class resets (its manager and listener fields) before each test, so
     * the reference stays valid from test to test.
     */
    private final MCApiFactory api = MCApiFactory.getMCApi();
    private List<String> relogins;

    @Before
    public void setReloginHook() {
        // The hook adds "relogin" to this list each time the SDK asks the game to log in again;
        // tests wait on it becoming non-empty.
        relogins = reloginHook();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void logoutHidesTheFloatClearsTheSessionAndTheNextStartloginLogsInAgain() throws Exception {
        String uid = login();
        api.startFloating(activity);
        // startFloating makes the SDK's float view visible; logout must hide it again.
        assertEquals(View.VISIBLE, floatView().getVisibility());

        api.logout(activity);

        assertEquals(View.GONE, floatView().getVisibility());
        ChannelAndGameinfo session = PersonalCenterModel.getInstance().channelAndGame;
        // logout empties the session fields to "" rather than null; guestLogin relies on this when
        // it waits for a non-empty user id.
        assertEquals("", session.getUserId());
        assertEquals("", session.getAccount());
        assertEquals("", session.getSysid());
        assertTrue(Tracking.EVENTS.contains("exitSdk"));
        // Counted before the second startlogin, so the wait below passes only on exactly one new
        // login request, not on an earlier one.
        int logins = server.requests("LoginUrl").size();
        api.startlogin(activity, r -> { });
        waitFor("second login", () -> server.requests("LoginUrl").size() == logins + 1);
        // The same user id comes back, so the second startlogin logs the same account in again.
        waitFor("session again", () -> uid.equals(PersonalCenterModel.getInstance().getUserId()));
    }

    @Test
    public void reloginHookRunsAfterAPushedUpgradeRegistersTheGuest() {
        String uid = guestLogin();
        // A "goup" push shows the upgrade dialog; its action button reads 升级账号 and opens the guest
        // registration dialog.
        AlertDialog upgrade = pushed(uid, "goup", "试玩账号请尽快升级");
        assertEquals("升级账号", text(upgrade, "qw_user_renzheng"));
        upgrade.findViewById(id("qw_user_renzheng")).performClick();
        waitFor("registration dialog", () -> fragment("PlatformYoukeRegisterDialog") != null);
        Fragment register = fragment("PlatformYoukeRegisterDialog");
        type(register, "qw_youke_register_account", "upgraded1");
        type(register, "qw_youke_register_password", "secret2");

        click(register, "btn_mc_platform_quickregister");

        waitFor("relogin", () -> !relogins.isEmpty());
        // The new account name maps to the guest's user id, so the upgrade keeps the id instead of
        // making a new user.
        assertEquals(uid, server.userIdOf("upgraded1"));
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        // After the re-login the SDK closes the guest's push channel; the server reports it as
        // gone.
        waitFor("push channel closed", () -> !server.pushConnected(uid));
    }

    @Test
    public void exitDialogCallsTheGameOnlyOnExit() {
        List<Context> exits = new ArrayList<>();
        api.logoutGame(activity, exits::add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
        // The negative button only dismisses; the callback list must stay empty.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(exits.isEmpty());

        api.logoutGame(activity, exits::add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the positive button calls the game's callback, once, with the Activity the dialog
        // was opened from.
        assertEquals(Arrays.asList((Context) activity), exits);
    }

    @Test
    public void pollingStopsOnceTheGameHasNoActivitiesAndOnDestroyReleasesTheSession() {
        String uid = login();
        // Adding and removing leaves the game's Activity list empty, which makes the service stop
        // itself after its next poll.
        api.addActivity(activity);
        api.removeActivity(activity);
        ServiceController<MCHLunXunService> service = startPollingService();
        // startGame set MLOOP_INTERVAL_SECS to 15, so 15 s on the main looper's clock bring the
        // first poll.
        advance(Duration.ofSeconds(15));
        waitFor("poll", () -> polls(uid) == 1);
        waitFor("service stopped", () -> shadowOf(service.get()).isStoppedBySelf());
        // A further 60 s (four intervals at 15 s) must bring no second poll once the service has
        // stopped.
        advance(Duration.ofSeconds(60));
        assertEquals(1, polls(uid));

        api.onDestroy();

        // onDestroy releases the session, which the server sees as the push channel closing.
        waitFor("push channel closed", () -> !server.pushConnected(uid));
    }

    @Test
    public void pollingWakeLockLapsesUnlessTheAlarmStartsTheServiceAgain() {
        login();
        ServiceController<MCHLunXunService> service = startPollingService();
        // startPollingService has already sent the first start command, which took this lock.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // With the interval at 15 this is 29 s; the second start command, as the alarm would send
        // it, keeps the lock for another span.
        advance(Duration.ofSeconds(MCHLunXunService.MLOOP_INTERVAL_SECS * 2 - 1));
        service.startCommand(0, 2);
        advance(Duration.ofSeconds(MCHLunXunService.MLOOP_INTERVAL_SECS * 2 - 1));
        assertTrue(lock.isHeld());
        // 29 s plus 2 s after the second start, 31 s in all, passes twice the interval, so the
        // lock is released.
        advance(Duration.ofSeconds(2));
        assertFalse(lock.isHeld());
    }

    @Test
    public void permissionRequestAsksForTheDeclaredPermissionsAndHandsTheAnswerOn() {
        api.permissionRequest(activity);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The SDK asks for exactly these two permissions, in this order.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));

        // 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED; the test only checks that the mixed
        // answer is handed on without an exception.
        api.onRequestPermissionResult(asked.requestCode, asked.requestedPermissions, new int[] { 0, -1 });
    }

    @Test
    public void pushedTipsRealNameAndGameOpenTheirDialogs() {
        String uid = login();
        AlertDialog tips = pushed(uid, "justtips", "今晚十点维护");
        tips.findViewById(id("qw_user_xiaxian_quedin")).performClick();
        assertFalse(tips.isShowing());
        // A second justtips push shows its own text, so each push gets a dialog with its message.
        assertEquals("维护推迟到十一点", text(pushed(uid, "justtips", "维护推迟到十一点"), "qw_user_xiaxian_content"));

        AlertDialog realName = pushed(uid, "goverify", "请完成实名认证");
        assertNotNull(realName.findViewById(id("qw_user_xiaxian_quedin")));
        realName.findViewById(id("qw_user_renzheng")).performClick();
        waitFor("real-name page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MCSMRZActivity.class.getName(), page.getComponent().getClassName());
        // The real-name page gets its content through the "html" extra, which carries the user id
        // and the beg=2 parameter.
        assertTrue(page.getStringExtra("html").contains("user_id=" + uid));
        assertTrue(page.getStringExtra("html").contains("&beg=2"));

        AlertDialog game = pushed(uid, "game", "新服开启，快来看看");
        assertEquals("去看看", text(game, "qw_user_renzheng"));
        game.findViewById(id("qw_user_renzheng")).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        // The "game" push opens the server's GameShare address for this user in a VIEW intent, so
        // it is handled outside the SDK.
        assertEquals(server.baseUrl() + "/GameShare?user_id=" + uid, share.getDataString());

        assertEquals("升级账号", text(pushed(uid, "goup", "请升级账号"), "qw_user_renzheng"));
    }

    @Test
    public void pushedLogoutShowsItsMessageAndClosesTheChannel() {
        String uid = login();
        AlertDialog logout = pushed(uid, "logout", "您的账号已在别处登录");
        // Its button exits the process (System.exit), so it is only looked at.
        assertNotNull(logout.findViewById(id("qw_user_xiaxian_quedin")));
        // A pushed logout also ends the push channel on the client side.
        waitFor("push channel closed", () -> !server.pushConnected(uid));
    }

    @Test
    public void pollingFollowsTheServersIntervalAndAForcedOfflineShowsItsMessage() {
        String uid = login();
        // A second Activity, so the forced-offline step can be seen finishing one of the two game
        // Activities.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        api.addActivity(activity);
        api.addActivity(second);
        startPollingService();

        advance(Duration.ofSeconds(15));
        waitFor("first poll", () -> polls(uid) == 1);
        // The first poll's answer sets the interval to 30 s; later polls follow that value.
        waitFor("interval from the answer", () -> MCHLunXunService.MLOOP_INTERVAL_SECS == 30);
        server.forceOffline(uid, "您的账号已被强制下线");
        // 29 of the 30 s; the sleep gives a poll sent too early the time to reach the server,
        // where it would be counted.
        advance(Duration.ofSeconds(29));
        sleep(300);
        assertEquals(1, polls(uid));
        // The 30th second brings the second poll, whose answer carries the forced-offline message.
        advance(Duration.ofSeconds(1));
        waitFor("second poll", () -> polls(uid) == 2);

        waitFor("offline dialog", () -> "您的账号已被强制下线".equals(latestText("qw_user_xiaxian_content")));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(id("qw_user_xiaxian_quedin")));
        // Of the two Activities added, only second is finishing; activity stays alive.
        assertTrue(second.isFinishing());
        assertFalse(activity.isFinishing());
        // After the forced offline no further poll comes, even 60 s (two intervals) later.
        advance(Duration.ofSeconds(60));
        assertEquals(2, polls(uid));
    }

    @Test
    public void roleReportReachesTheServer() {
        String uid = login();
        // The six arguments arrive at the server as type, uid, server_name, player_name,
        // player_level and ctime, in that order.
        GameInfo.getInstance().post("1", "r-77", "一区", "勇者", "12", "1700000000");
        waitFor("role report", () -> server.roles(uid).size() == 1);
        Map<String, String> role = server.roles(uid).get(0);
        assertEquals("1", role.get("type"));
        assertEquals("r-77", role.get("uid"));
        assertEquals("一区", role.get("server_name"));
        assertEquals("勇者", role.get("player_name"));
        assertEquals("12", role.get("player_level"));
        assertEquals("1700000000", role.get("ctime"));
    }

    @Test
    public void jsBridgeReportsEventsAndReachesTheHost() {
        JsApi.init(activity);

        JsApi.setRoleInfo("role_created");
        JsApi.bdEvent("gt_ad_button_show", "{\"ad_position\":\"home\"}");
        JsApi.logEvent("open_shop", "");
        JsApi.logEvent("buy", "{\"item\":\"sword\"}");
        JsApi.afEvent("af_purchase", "{\"revenue\":6}");
        JsApi.analyticEvent("quest", "{\"score\":\"20\",\"is_success\":\"yes\"}");
        JsApi.showRad("12", "app1");
        assertFalse(JsApi.hasRad());
        JsApi.SplashScreen();

        // bdEvent for gt_ad_button_show gives an onEvent with the ad_position appended and an
        // onEventObject with the JSON as a map; logEvent with "" gives only onEvent; a successful
        // quest with score 20 gives onEvent level_20.
        assertEquals(Arrays.asList("onEvent role_created", "onEvent gt_ad_button_show_home",
                "onEventObject gt_ad_button_show {ad_position=home}", "onEvent open_shop",
                "onEventObject buy {item=sword}", "onEventObject af_purchase {revenue=6}", "onEvent level_20"),
                MobclickAgent.EVENTS);
        // showRad hands the id 12 to the host's preLoadAd, and SplashScreen reaches
        // removeLaunchImage; hasRad is false with nothing loaded.
        assertEquals(Arrays.asList("preLoadAd 12", "removeLaunchImage"), AppActivity.CALLS);
    }

    @Test
    public void jsBridgeEventNameRules() {
        JsApi.init(activity);

        JsApi.bdEvent("gt_guide", "{\"guide_id\":3,\"step\":\"a\"}");
        JsApi.bdEvent("gt_module_conversion", "{\"module_id\":\"new_player\",\"module_name\":\"login\"}");
        JsApi.bdEvent("gt_module_conversion", "{\"module_id\":\"old\",\"module_name\":\"login\"}");
        JsApi.analyticEvent("quest", "{\"score\":\"17\",\"is_success\":\"yes\"}");
        JsApi.analyticEvent("quest", "{\"score\":\"12\",\"is_success\":\"no\"}");

        // guide_id 3 turns gt_guide into gt_guide_3; module_id new_player appends module_name,
        // while any other id gives an onEventObject; quests with score 17 or with is_success no
        // give an onEventObject instead of a level event.
        assertEquals(Arrays.asList("onEvent gt_guide_3", "onEvent gt_module_conversion_login",
                "onEventObject gt_module_conversion {module_id=old, module_name=login}",
                "onEventObject quest {is_success=yes, score=17}", "onEventObject quest {is_success=no, score=12}"),
                MobclickAgent.EVENTS);
    }

    @Test
    public void shakeShowsTheHiddenFloatAndTheNextLoginReportsTheOnlineTime() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer must exist before register runs, or the SDK has no sensor to listen
        // to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        String uid = login();
        api.register(activity);
        api.startFloating(activity);
        View floatView = floatView();
        // The float's hide control sets the view to GONE; only a shake brings it back.
        floatView.findViewById(id("ll_mch_floating_hide")).performClick();
        assertEquals(View.GONE, floatView.getVisibility());

        // Readings of 15, 15 and 9.8 m/s² make the SDK show the float again.
        shake(sensors);
        assertEquals(View.VISIBLE, floatView.getVisibility());

        sleep(1100); // the online time counts in whole seconds
        // unregister removes the shake listener and leaves the timeup and timedown prefs that the
        // next login reports.
        api.unregister(activity);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        String up = PreSharedManager.getString("timeup", activity);
        String down = PreSharedManager.getString("timedown", activity);
        api.startlogin(activity, r -> { });
        waitFor("online time", () -> server.onlineTimes(uid).size() == 1);
        // The server receives the saved values unchanged, as time_up and time_down.
        assertEquals(up, server.onlineTimes(uid).get(0).get("time_up"));
        assertEquals(down, server.onlineTimes(uid).get(0).get("time_down"));
    }

    // ------------------------------------------------------------------ helpers

    /** Registers an account at the stand-in and logs it in through startlogin and the login dialog; returns its user id. */
    private String login() {
        String account = "player" + (++accounts);
        String uid = server.registerAccount(account, "secret1");
        // An error code of 1 means the login succeeded.
        assertEquals(1, login(account, "secret1").getmErrCode());
        // Pushes only reach users with an open channel, so the helpers that push rely on this
        // wait.
        waitFor("push channel", () -> server.pushConnected(uid));
        return uid;
    }

    /** Logs in as a guest through the choose dialog's "试玩"; returns the guest's user id. */
    private String guestLogin() {
        click(openChooseDialog(r -> { }), "qw_toyouke_choose");
        // The user id must be non-empty, since a logout leaves "" there rather than null.
        waitFor("guest push channel", () -> {
            String uid = PersonalCenterModel.getInstance().getUserId();
            return uid != null && !uid.isEmpty() && server.pushConnected(uid);
        });
        return PersonalCenterModel.getInstance().getUserId();
    }

    /** Pushes a message to the user and waits for the SDK's dialog that shows it. */
    private AlertDialog pushed(String uid, String style, String msg) {
        // push returns false when the message cannot be delivered, for example when the user has
        // no open push channel.
        assertTrue(server.push(uid, style, msg));
        // Matching the message text makes sure this is the new dialog, not one left from an
        // earlier push.
        waitFor(style + " dialog", () -> msg.equals(latestText("qw_user_xiaxian_content")));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Starts the service that login asked for, as Android would; the game checked the status first (api_poll). */
    private ServiceController<MCHLunXunService> startPollingService() {
        // An empty callback; the status check makes the SDK set its poll address and ask for the
        // polling service.
        api.CheckTheCurrentStatus(activity, new CheckCurrentStatusCallback() {
        });
        waitFor("poll url", () -> (server.baseUrl() + "/ApiPoll").equals(MCHConstant.getInstance().getLunXunUrl()));
        // Robolectric records the service start without running it, so the service is built from
        // that Intent and given its first start command by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MCHLunXunService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(MCHLunXunService.class, started).create().startCommand(0, 1);
    }

    /** The polls the stand-in received for this user. */
    private static long polls(String uid) {
        // Only polls carrying this user's id count, so polls for other users are not counted.
        return server.requests("ApiPoll").stream().filter(p -> uid.equals(p.get("user_id"))).count();
    }

    private static void shake(SensorManager sensors) {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // One event sent straight to the registered listeners stands for a shake.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] { 15f, 15f, 9.8f }).build());
    }

    private String latestText(String idName) {
        Dialog d = ShadowDialog.getLatestDialog();
        // null unless a showing dialog has a view of that id, so waits keep looping while no such
        // dialog is up.
        return d != null && d.isShowing() && d.findViewById(id(idName)) != null ? text(d, idName) : null;
    }

    /** The SDK's one float view (DragViewUtil keeps it in a static). */
    private static View floatView() throws Exception {
        // Read by reflection because the view sits in a static field of DragViewUtil.
        Field f = Class.forName("com.weldatra.paysdk.view.DragViewUtil").getDeclaredField("view");
        f.setAccessible(true);
        return (View) f.get(null);
    }

    /** Runs the main looper's clock on by the given time (the SDK posts delayed steps and polls). */
    private static void advance(Duration d) {
        // Runs every main-looper task that falls due within the given time, including the SDK's
        // delayed steps and polls.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}

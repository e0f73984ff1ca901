package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.reyun.tracking.sdk.Tracking;
import com.umeng.analytics.MobclickAgent;
import com.weldatra.paysdk.activity.ActivityManager;
import com.weldatra.paysdk.bean.DoRelogin;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.http.process.VisitorLoginProcess;
import com.weldatra.paysdk.server.MCHLunXunService;
import com.weldatra.paysdk.socket.MyWebSocket;
import com.weldatra.paysdk.utils.PreSharedManager;
import com.weldatra.paysdk.view.DragViewUtil;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.PlatformServer;

/** Shared frame of the SDK's tests: a platform server stand-in per class and a game-like Activity per test. */
public abstract class SdkTestBase {
    protected static PlatformServer server;
    protected Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlatformServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Each test starts as a new process would: no server answers, switches, session, dialogs or float kept from another test. */
    @Before
    public void startGame() throws Exception {
        for (Class<?> singleton : new Class<?>[] { MCHConstant.class, PersonalCenterModel.class, ActivityManager.class }) {
            setStatic(singleton, "instance", null);
        }
        for (String dialog : new String[] { "tcdialog", "tsdialog", "smdialog", "dialog", "sjdialog" }) {
            setStatic(MyWebSocket.class, dialog, null);
        }
        setStatic(DragViewUtil.class, "view", null);
        MCHLunXunService.MLOOP_INTERVAL_SECS = 15;
        MCHLunXunService.isFloat = true;
        setField(MCApiFactory.getMCApi(), "manager", null);
        setField(MCApiFactory.getMCApi(), "listener", null);
        Tracking.EVENTS.clear();
        MobclickAgent.EVENTS.clear();
        AppActivity.CALLS.clear();
        server.setPublicSwitch(PlatformServer.DEFAULT_PUBLIC_SWITCH);
        server.setPaySwitch(PlatformServer.DEFAULT_PAY_SWITCH);
        server.setPayContact("10000", "400-000-0000");
        server.requireRealName(false);
        server.setNotice("");

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MCApiFactory.getMCApi().setChannelInfo("1", "100", "测试游戏", "gamekey", "paykey", "qqkey", "", activity);
        MCHConstant.getInstance().setIpAddress(server.baseAddress());
    }

    /**
     * The push channel ends with the process, and what the SDK still has on its way arrives within this test:
     * Robolectric's next test would otherwise run it while setting itself up.
     */
    @After
    public void endGame() {
        MyWebSocket.disConnect();
        long end = System.currentTimeMillis() + 5000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            idle();
            sleep(10);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && !sdkAtWork() ? quiet + 1 : 0;
        }
    }

    /** Whether another thread runs the SDK's code, e.g. a request on its way. */
    private static boolean sdkAtWork() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.weldatra.paysdk.") || frame.getClassName().startsWith("com.lidroid.xutils.")) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ the main looper

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (where the HTTP answers arrive) until the condition holds, at most 10 s;
     * while nothing is due, its clock moves on, so the SDK's delayed steps come too.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            main.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
            if (main.isIdle()) {
                main.idleFor(Duration.ofMillis(100));
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // ------------------------------------------------------------------ views

    protected int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    protected Fragment fragment(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The view of the given id name inside a shown dialog fragment. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Fragment fragment, String idName) {
        View v = fragment.getView();
        int id = id(idName);
        T found = v != null ? (T) v.findViewById(id) : null;
        if (found == null && fragment instanceof android.app.DialogFragment) {
            found = (T) ((android.app.DialogFragment) fragment).getDialog().findViewById(id);
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Activity screen, String idName) {
        return (T) screen.findViewById(id(idName));
    }

    protected String text(Fragment fragment, String idName) {
        return ((TextView) view(fragment, idName)).getText().toString();
    }

    protected String text(Activity screen, String idName) {
        return ((TextView) view(screen, idName)).getText().toString();
    }

    protected String text(Dialog dialog, String idName) {
        return ((TextView) dialog.findViewById(id(idName))).getText().toString();
    }

    protected void type(Fragment fragment, String idName, String text) {
        ((TextView) view(fragment, idName)).setText(text);
    }

    protected void click(Fragment fragment, String idName) {
        view(fragment, idName).performClick();
        idle();
    }

    protected void click(Activity screen, String idName) {
        view(screen, idName).performClick();
        idle();
    }

    // ------------------------------------------------------------------ screens

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Shows the dialogs (tag → show) in a new game-like Activity, then recreates it as a rotation does;
     * returns the tags of the dialogs that the system brought back.
     */
    protected static List<String> backAfterRecreate(Map<String, Consumer<Activity>> dialogs) {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        dialogs.values().forEach(show -> show.accept(game.get()));
        idle();
        dialogs.keySet().forEach(tag -> assertNotNull(tag, game.get().getFragmentManager().findFragmentByTag(tag)));
        game.recreate();
        idle();
        List<String> back = new ArrayList<>(dialogs.keySet());
        back.removeIf(tag -> game.get().getFragmentManager().findFragmentByTag(tag) == null);
        return back;
    }

    /** Starts the screen that {@code from} asked for last, which must be of the given type. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    // ------------------------------------------------------------------ login

    /** startlogin, then the login dialog (through the choose dialog when that one opens). */
    protected Fragment openLoginDialog(IGPUserObsv observer) {
        MCApiFactory.getMCApi().startlogin(activity, observer);
        waitFor("a login dialog", () -> fragment("PlatformLoginDialog") != null || fragment("PlatformChooseDialog") != null);
        if (fragment("PlatformLoginDialog") == null) {
            click(fragment("PlatformChooseDialog"), "qw_tologin_choose");
        }
        assertNotNull(fragment("PlatformLoginDialog"));
        return fragment("PlatformLoginDialog");
    }

    /** startlogin, then the choose dialog (through the login dialog's back arrow when that one opens). */
    protected Fragment openChooseDialog(IGPUserObsv observer) {
        MCApiFactory.getMCApi().startlogin(activity, observer);
        waitFor("a login dialog", () -> fragment("PlatformLoginDialog") != null || fragment("PlatformChooseDialog") != null);
        if (fragment("PlatformChooseDialog") == null) {
            click(fragment("PlatformLoginDialog"), "qw_login_back");
        }
        assertNotNull(fragment("PlatformChooseDialog"));
        return fragment("PlatformChooseDialog");
    }

    /** Logs the account in through startlogin and the SDK's login dialog; returns what the game's observer got. */
    protected GPUserResult login(String account, String password) {
        List<GPUserResult> results = new ArrayList<>();
        Fragment login = openLoginDialog(results::add);
        type(login, "qw_login_account", account);
        type(login, "qw_login_password", password);
        click(login, "qw_login_button");
        waitFor("login result", () -> !results.isEmpty());
        return results.get(0);
    }

    /** A guest made at the stand-in by the SDK's guest request with this password; returns its sys_id. */
    protected static String makeGuest(String password) {
        List<String> sysId = new ArrayList<>();
        VisitorLoginProcess process = new VisitorLoginProcess();
        process.setPassword(password);
        process.post(new Handler(Looper.getMainLooper(), msg -> sysId.add(((UserLogin) msg.obj).getSys_id())));
        waitFor("guest", () -> !sysId.isEmpty());
        return sysId.get(0);
    }

    /** A returning guest, with the prefs a first guest login leaves: startlogin logs it in after the 3 s popup. */
    protected GPUserResult loginReturningGuest(String sysId, String password) {
        List<GPUserResult> results = new ArrayList<>();
        PreSharedManager.setString("logincode", "youke", activity);
        PreSharedManager.setString("ykaccount", sysId, activity);
        PreSharedManager.setString("ykpassword", password, activity);
        MCApiFactory.getMCApi().startlogin(activity, results::add);
        waitFor("guest logged in", () -> !results.isEmpty());
        return results.get(0);
    }

    /** Sets the game's re-login hook; the list gets "relogin" at each call. */
    protected static List<String> reloginHook() {
        List<String> relogins = new ArrayList<>();
        DoRelogin hook = new DoRelogin();
        hook.callCP(() -> relogins.add("relogin"));
        MCApiFactory.getMCApi().outToLogin(hook);
        return relogins;
    }

    // ------------------------------------------------------------------ the stand-in

    /** The params of the last request the stand-in received at this endpoint. */
    protected static Map<String, String> last(String endpoint) {
        List<Map<String, String>> sent = server.requests(endpoint);
        return sent.get(sent.size() - 1);
    }

    /** A code other than the one the stand-in sent. */
    protected static String wrongCode(String code) {
        return "000000".equals(code) ? "111111" : "000000";
    }

    // ------------------------------------------------------------------ reflection

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}

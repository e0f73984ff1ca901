/*
 * Runs one scripted session of the SDK under Robolectric: it builds the game screen, waits for the
 * SDK's login dialog, and registers the account, or logs in if registration is refused. It then
 * buys one item and backs out of the payment page. The player's steps find views by resource id
 * name in a screen or a dialog fragment. Every tap and every wait turns the main looper through
 * step, and report runs between tasks to print new toasts, dialogs and floating-button changes and
 * to start the Activities and Services the SDK asked for. The screen stack and the maps below are
 * shared by report, open and close.
 */
package com.weldatra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatra.paysdk.config.MCHConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/**
 * The host of the example, run under Robolectric (which stands in for Android) by {@link ExampleMain}.
 * It is not a test. It plays two parts: Android (it starts the Activities and Services the SDK asks
 * for, hands results back, runs the main looper) and the player (it types the account and password
 * into the SDK's own dialogs and taps their buttons). It prints what the SDK shows: "[sdk]" lines for
 * dialogs, screens, toasts and the floating button; "[user]" lines for what the player does.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** The port of the settings file (src/main/assets/mch_setting.properties). */
    static final int PORT = 8787;

    /**
     * The application whose shadow yields the shown toasts and the started Activities and
     * Services; it also resolves view id names.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Open screens, the game first; the last one is on top. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    /** For each screen the SDK started: the Intent and the screen it was started from. */
    private final Map<Activity, Intent> startIntents = new IdentityHashMap<Activity, Intent>();
    /**
     * The starter of each screen the SDK opened; close hands the result back to it and resumes it
     * if it is on top again.
     */
    private final Map<Activity, Activity> startedFrom = new IdentityHashMap<Activity, Activity>();
    /**
     * Services built by startService, destroyed when run ends.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
    /**
     * Fragments that were added at the last report, with their tags; reportFragments compares
     * against this snapshot to print "shown" and "closed" lines.
     */
    private final Map<Fragment, String> fragments = new IdentityHashMap<Fragment, String>();
    /**
     * Every plain dialog already announced, with the name it was printed under, so each one is
     * announced once.
     */
    private final Map<Dialog, String> dialogs = new IdentityHashMap<Dialog, String>();
    /**
     * Those announced dialogs that were showing when first seen and have not yet been reported
     * closed.
     */
    private final Map<Dialog, Boolean> openDialogs = new IdentityHashMap<Dialog, Boolean>();
    /**
     * Dialogs owned by a dialog fragment; reportDialogs skips them because reportFragments already
     * reports their fragments.
     */
    private final Map<Dialog, Boolean> fragmentDialogs = new IdentityHashMap<Dialog, Boolean>();
    /**
     * How many shown toasts have been printed; a wait saves this count and compares against it to
     * notice a new toast.
     */
    private int toasts;
    /**
     * The floating button's visibility as last printed, so only changes are printed.
     */
    private boolean floatShown;
    /**
     * Set before the game's onCreate runs, so report can look for the floating button in the
     * game's window from the first wait on.
     */
    private GameActivity game;

    @Test
    public void run() throws Exception {
        // Set by ExampleMain from its two arguments.
        String account = System.getProperty("example.account");
        String password = System.getProperty("example.password");
        PlatformServer server = startServer();
        try {
            play(account, password);
        } finally {
            // Screens are torn down from the top down, then services, then the server; this also
            // runs when play throws, for instance on a timeout.
            for (int i = screens.size() - 1; i >= 0; i--) {
                screens.get(i).pause().stop().destroy();
            }
            for (ServiceController<? extends Service> s : services) {
                s.destroy();
            }
            // Null when another instance already held the port; that one is left running.
            if (server != null) {
                server.stop();
            }
        }
    }

    /** The stand-in on the settings file's port; one already running there is used as it is. */
    private PlatformServer startServer() throws IOException {
        PlatformServer server = null;
        try {
            server = PlatformServer.start(PORT);
            host("platform server stand-in started on " + server.baseUrl());
        } catch (BindException inUse) {
            host("port " + PORT + " is taken: using the platform server stand-in already running there");
        }
        return server;
    }

    private void play(String account, String password) {
        host("starting the game's Activity");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        game = controller.get();
        screens.add(controller);
        // create runs the game's onCreate, which initialises the SDK and starts the login; report
        // right after it handles whatever onCreate asked for before the rest of the lifecycle
        // runs.
        controller.create();
        report();
        controller.start().postCreate(null).resume().visible();
        // The status check's answer fills in the poll address on the shared MCHConstant; an empty
        // address means no answer yet.
        waitFor("the status check", () -> !MCHConstant.getInstance().getLunXunUrl().isEmpty());
        host("status check answered: poll address " + MCHConstant.getInstance().getLunXunUrl());

        Fragment loginDialog = waitForFragment("PlatformLoginDialog");
        tap(loginDialog, "qw_login_quick_register");
        Fragment register = waitForFragment("PlatformDoubleRegisterDialog");
        type(register, "qw_account_rg_et_account", account);
        type(register, "qw_account_rg_et_pw", password);
        // Toast count before the tap: a refusal shows a toast while the register dialog stays
        // added, and a success removes the dialog, so either ends the wait.
        int before = toasts;
        tap(register, "qw_register_zc");
        waitFor("the registration's answer", () -> !register.isAdded() || toasts > before);
        // Still added means the dialog refused and its toast says why; the player then logs in
        // with the same account and password.
        if (register.isAdded()) {
            user("the register dialog refused (see its toast): back to the login dialog to log in");
            tap(register, "qw_register_back");
            loginDialog = waitForFragment("PlatformLoginDialog");
            type(loginDialog, "qw_login_account", account);
            type(loginDialog, "qw_login_password", password);
            tap(loginDialog, "qw_login_button");
        }
        // Both branches end once the game's observer has stored a result.
        waitFor("the login result", () -> game.login != null);
        settle();
        // Error code 1 is a successful login; on any other code the run ends without buying.
        if (game.login.getmErrCode() != 1) {
            host("done: the game got no login (errCode " + game.login.getmErrCode() + "), so it sells nothing");
            return;
        }

        // The game starts the floating button only after a successful login, so this also shows
        // that startFloating took effect.
        waitFor("the floating button", () -> floatShown);
        user("taps the game's \"" + game.buyButton.getText() + "\"");
        game.buyButton.performClick();
        // The buy button's pay call starts ChoosePayActivity; report builds it through open and
        // puts it on top of the stack.
        Activity pay = waitForScreen("ChoosePayActivity");
        // The pay method buttons appear only after the pay screen's data arrives, so the wait is
        // on the radio button itself.
        waitFor("the pay methods", () -> find(pay, "rb_mc_zfbwap_pay") != null);
        tap(pay, "rb_mc_zfbwap_pay");
        tap(pay, "btn_mc_pay");
        Activity page = waitForScreen("ZFBWapActivity");
        settle();
        user("leaves the Alipay page without paying (Robolectric runs no page)");
        // Leaving the page makes the SDK check the order and show a toast with the outcome, which
        // ends the next wait.
        int beforeVerify = toasts;
        tap(page, "iv_mch_header_back");
        waitFor("the order's check", () -> toasts > beforeVerify);
        settle();
        tap(pay, "iv_mch_pay_back");
        // A stack size of one means only the game is left, so close has handled the pay screen's
        // finish.
        waitFor("the pay screen to close", () -> screens.size() == 1);
        settle();
        host("done: logged in as " + game.login.getAccountNo() + ", pay callbacks " + game.payCodes);
    }

    // ------------------------------------------------------------------ the player

    private void type(Object where, String idName, String text) {
        // The text is set directly; no key events are sent.
        TextView v = (TextView) view(where, idName);
        user("types \"" + text + "\" into " + idName);
        v.setText(text);
    }

    private void tap(Object where, String idName) {
        View v = view(where, idName);
        // Text views are named by their label in the output; other views, such as images, by their
        // id name only.
        CharSequence label = v instanceof TextView ? ((TextView) v).getText() : null;
        user("taps " + (label != null && label.length() > 0 ? "\"" + label + "\" (" + idName + ")" : idName));
        v.performClick();
        // One turn after the click runs what the click posted to the main looper.
        step();
    }

    private View view(Object where, String idName) {
        View v = find(where, idName);
        if (v == null) {
            throw new IllegalStateException("no view " + idName + " in " + where.getClass().getSimpleName());
        }
        return v;
    }

    /** The view of that id name in a dialog fragment or a screen, or null. */
    private View find(Object where, String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (where instanceof Activity) {
            return ((Activity) where).findViewById(id);
        }
        Fragment f = (Fragment) where;
        // The fragment's own view is searched first; a dialog fragment whose content is found only
        // through its dialog's window is searched there next.
        View v = f.getView() == null ? null : f.getView().findViewById(id);
        if (v == null && f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
            v = ((DialogFragment) f).getDialog().findViewById(id);
        }
        return v;
    }

    // ------------------------------------------------------------------ Android's part

    private Fragment waitForFragment(String tag) {
        // A one-element array carries the match out of the lambda, which can only capture
        // effectively final locals.
        Fragment[] found = new Fragment[1];
        waitFor("dialog " + tag, () -> {
            for (ActivityController<? extends Activity> c : screens) {
                Fragment f = c.get().getFragmentManager().findFragmentByTag(tag);
                // Only an added fragment counts, so a dialog that is already being removed under
                // the same tag is not picked.
                if (f != null && f.isAdded()) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private Activity waitForScreen(String simpleName) {
        // open always pushes the new screen on top, so the wanted screen is the top one once it
        // has been started.
        waitFor("screen " + simpleName, () -> top().getClass().getSimpleName().equals(simpleName));
        return top();
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /** Runs the main looper (where the SDK's HTTP answers arrive) until the condition holds. */
    private void waitFor(String what, BooleanSupplier condition) {
        // Twenty seconds of wall-clock time, not the looper's clock; on timeout the exception
        // reaches JUnit as a failure after run's cleanup.
        long end = System.currentTimeMillis() + 20000;
        // Reporting first prints what changed before the wait began, even when the condition
        // already holds.
        report();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("timed out waiting for " + what);
            }
            step();
        }
    }

    /** Lets about a second pass, so answers already under way arrive. */
    private void settle() {
        // Each step sleeps 20 ms, so one second gives at most about 50 steps, and each step moves
        // the looper's clock by 50 ms, so up to roughly 2.5 s of device time pass.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /**
     * One turn of the device: the main looper's tasks that are due, one at a time with a report of
     * what changed after each, then 50 ms more on its clock and 20 ms of real time for the answers.
     */
    private void step() {
        // Tasks already due run first; the clock advance then makes tasks delayed by up to 50 ms
        // due; the sleep lets answers from other threads be posted before the last run.
        runDueTasks();
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        runDueTasks();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        runDueTasks();
    }

    private void runDueTasks() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // report runs after every single task, so a dialog shown and dismissed within one turn
        // still gets its lines.
        report();
        while (!looper.isIdle()) {
            looper.runOneTask();
            report();
        }
    }

    private void report() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        // Printing from the saved count up to the list's size prints each toast once; the text is
        // read from the shadow's "text" field by reflection.
        for (; toasts < shown.size(); toasts++) {
            sdk("toast " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        reportFragments();
        reportDialogs();
        Intent intent;
        // Both queues are drained on each report, so every started Activity or Service is built in
        // the turn it was asked for.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            open(intent);
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        // Index 0 is the game and is never closed here; going from the top down keeps the indexes
        // still to be visited valid when close removes a screen.
        for (int i = screens.size() - 1; i > 0; i--) {
            if (screens.get(i).get().isFinishing()) {
                close(screens.get(i));
            }
        }
        // The floating button is recognised by the view id txt_mch_channel_name in the game's
        // window.
        int id = app.getResources().getIdentifier("txt_mch_channel_name", "id", app.getPackageName());
        View ball = game == null ? null : game.findViewById(id);
        boolean floatNow = ball != null && ball.isShown();
        if (floatNow != floatShown) {
            floatShown = floatNow;
            sdk("floating button " + (floatNow ? "shown" : "hidden"));
        }
    }

    private void reportFragments() {
        Map<Fragment, String> now = new IdentityHashMap<Fragment, String>();
        for (ActivityController<? extends Activity> c : screens) {
            for (Fragment f : c.get().getFragmentManager().getFragments()) {
                if (f.isAdded()) {
                    now.put(f, f.getTag());
                }
            }
        }
        // A new fragment is printed with its "mc_message" argument when it has one.
        for (Map.Entry<Fragment, String> e : now.entrySet()) {
            if (!fragments.containsKey(e.getKey())) {
                Bundle args = e.getKey().getArguments();
                CharSequence message = args == null ? null : args.getCharSequence("mc_message");
                sdk("dialog " + e.getValue() + " shown" + (message == null ? "" : ": " + message));
            }
            if (e.getKey() instanceof DialogFragment && ((DialogFragment) e.getKey()).getDialog() != null) {
                // Entries are only ever added, so a fragment's dialog stays excluded from
                // reportDialogs after the fragment is gone.
                fragmentDialogs.put(((DialogFragment) e.getKey()).getDialog(), true);
            }
        }
        for (Map.Entry<Fragment, String> e : fragments.entrySet()) {
            if (!now.containsKey(e.getKey())) {
                sdk("dialog " + e.getValue() + " closed");
            }
        }
        fragments.clear();
        fragments.putAll(now);
    }

    /** Dialogs that are not a dialog fragment's, e.g. the SDK's progress dialogs. */
    private void reportDialogs() {
        // A dialog can already be dismissed when first seen here, so its showing state is checked
        // rather than assumed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (fragmentDialogs.containsKey(d)) {
                continue;
            }
            if (!dialogs.containsKey(d)) {
                Object shadow = Shadow.extract(d);
                CharSequence message = shadow instanceof ShadowAlertDialog ? ((ShadowAlertDialog) shadow).getMessage() : null;
                String name = d.getClass().getSimpleName() + (message == null ? "" : " \"" + message + "\"");
                dialogs.put(d, name);
                sdk("dialog " + name + " shown");
                // Seen but already dismissed: it gets both lines at once and is never tracked as
                // open.
                if (d.isShowing()) {
                    openDialogs.put(d, true);
                } else {
                    sdk("dialog " + name + " closed");
                }
            } else if (!d.isShowing() && openDialogs.remove(d) != null) {
                sdk("dialog " + dialogs.get(d) + " closed");
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        // An Intent with no component names no class to build, for instance one asking for another
        // app.
        if (intent.getComponent() == null) {
            sdk("asked Android for " + intent + " (no such app here)");
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            sdk("asked for screen " + intent.getComponent().getClassName() + " (not in this app)");
            return;
        }
        // The "html" extra, when present, names the page the screen loads.
        String html = intent.getStringExtra("html");
        sdk("screen " + cls.getSimpleName() + " opened" + (html == null ? "" : ", page " + html));
        ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
        // The screen below pauses before the new one is created, started, resumed and made visible
        // by setup.
        below.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        // Both maps are keyed by identity and read back by close.
        startIntents.put(c.get(), intent);
        startedFrom.put(c.get(), below.get());
        screens.add(c);
    }

    /** A screen that finished: its result goes back to the screen it was started from. */
    private void close(ActivityController<? extends Activity> c) {
        Activity closing = c.get();
        sdk("screen " + closing.getClass().getSimpleName() + " closed");
        screens.remove(c);
        c.pause();
        Activity from = startedFrom.remove(closing);
        // The original Intent is passed back so the starter can match the result to its request.
        Intent intent = startIntents.remove(closing);
        if (from != null && !from.isFinishing()) {
            try {
                shadowOf(from).receiveResult(intent, shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // started with startActivity: no result to hand back
            }
        }
        // The new top is resumed only if it is the screen this one was started from.
        if (!screens.isEmpty() && screens.get(screens.size() - 1).get() == from) {
            screens.get(screens.size() - 1).resume();
        }
        // The closed screen is stopped and destroyed only after its result has been handed back
        // and the screen below resumed.
        c.stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            // The start id counts up from 1 with the number of services built so far; an Intent
            // with no component fails here with a NullPointerException and is reported as a
            // missing service.
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            sdk("service " + cls.getSimpleName() + " started");
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1));
        } catch (ClassNotFoundException | NullPointerException e) {
            sdk("asked for service " + intent + " (not in this app)");
        }
    }

    /**
     * Every output line carries one of three prefixes: "[sdk]" for what the SDK shows, "[user]"
     * for what the player does and "[host]" for the harness itself.
     */
    private static void sdk(String line) {
        System.out.println("[sdk] " + line);
    }

    private static void user(String line) {
        System.out.println("[user] " + line);
    }

    private static void host(String line) {
        System.out.println("[host] " + line);
    }
}

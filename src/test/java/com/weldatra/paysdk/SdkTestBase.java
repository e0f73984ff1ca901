package com.weldatra.paysdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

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

    /** Each test starts as a new process would: no server answers, switches or session kept from another test. */
    @Before
    public void startGame() throws Exception {
        for (Class<?> singleton : new Class<?>[] { MCHConstant.class, PersonalCenterModel.class }) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MCApiFactory.getMCApi().setChannelInfo("1", "100", "测试游戏", "gamekey", "paykey", "qqkey", "", activity);
        MCHConstant.getInstance().setIpAddress(server.baseAddress());
    }

    /** Runs the main looper (where the HTTP answers arrive) until the condition holds, at most 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected Fragment fragment(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The view of the given id name inside a shown dialog fragment. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Fragment fragment, String idName) {
        View v = fragment.getView() != null ? fragment.getView() : null;
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        T found = v != null ? (T) v.findViewById(id) : null;
        if (found == null && fragment instanceof android.app.DialogFragment) {
            found = (T) ((android.app.DialogFragment) fragment).getDialog().findViewById(id);
        }
        return found;
    }

    protected void type(Fragment fragment, String idName, String text) {
        ((TextView) view(fragment, idName)).setText(text);
    }

    protected void click(Fragment fragment, String idName) {
        view(fragment, idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Runs the SDK's start-up entry points against the local test server and checks what they leave
 * behind. The results show up as values in the `MCHConstant` singleton, as requests the server
 * recorded, or as the login dialog's fragment. Network replies arrive asynchronously, so each test
 * polls with `waitFor` before asserting. The RSA test is the only one that works purely in memory.
 */
package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.weldatra.paysdk.bean.IntegralWallDataModel;
import com.weldatra.paysdk.callback.CheckCurrentStatusCallback;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.RSAUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Initialising the SDK: the status check, the init data post, and the first login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends SdkTestBase {

    @Test
    public void statusCheckStoresTheServerUrls() {
        MCApiFactory.getMCApi().CheckTheCurrentStatus(activity, new CheckCurrentStatusCallback() {
        });
        // The status reply is handled off the calling thread, so the poll URL stays empty until it
        // lands; asserting straight away would race it.
        waitFor("poll url", () -> !MCHConstant.getInstance().getLunXunUrl().isEmpty());
        assertEquals(server.baseUrl() + "/ApiPoll", MCHConstant.getInstance().getLunXunUrl());
        assertFalse(MCHConstant.getInstance().getReg_protocol().isEmpty());
        // Exactly one recorded request shows that a single status check posts once and does not
        // retry.
        assertEquals(1, server.requests("CheckCurrentStatusUrl").size());
    }

    @Test
    public void initDataPostReachesTheServer() {
        new IntegralWallDataModel(activity).integralWallDataPost();
        waitFor("init data", () -> server.requests("IntegralWallDataUrl").size() == 1);
        assertEquals("6", server.requests("IntegralWallDataUrl").get(0).get("appid"));
    }

    @Test
    public void shortSwitchStringReadsItsFlagsAndTheMissingOnesAsOff() {
        // Message 73 carries the switch string; "111111" is shorter than the flag list, so `YkUi`
        // reads its "1" while later flags such as `Gg` and `Xieyi` fall back to "0".
        new IntegralWallDataModel(activity).handler.obtainMessage(73, "111111").sendToTarget();
        // `idle` lets the main looper deliver the message before the flags are read.
        idle();
        assertEquals("1", MCHConstant.getInstance().getYkUi());
        assertEquals("0", MCHConstant.getInstance().getGg());
        assertEquals("0", MCHConstant.getInstance().getXieyi());
    }

    @Test
    public void genKeyPairKeysEncryptAndDecryptChineseText() throws Exception {
        String[] keys = RSAUtil.genKeyPair();
        String text = "支付成功，订单号 20260801";
        // `keys[0]` encrypts and `keys[1]` decrypts; the multibyte text checks that the character
        // encoding survives the round trip.
        assertEquals(text, RSAUtil.decrypt(RSAUtil.encrypt(text, keys[0]), keys[1]));
    }

    @Test
    public void startloginOpensTheLoginDialog() {
        MCApiFactory.getMCApi().startlogin(activity, result -> { });
        waitFor("login dialog", () -> fragment("PlatformLoginDialog") != null);
        assertNotNull(view(fragment("PlatformLoginDialog"), "qw_login_account"));
    }
}

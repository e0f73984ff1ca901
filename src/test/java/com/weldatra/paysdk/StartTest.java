package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.weldatra.paysdk.bean.IntegralWallDataModel;
import com.weldatra.paysdk.callback.CheckCurrentStatusCallback;
import com.weldatra.paysdk.config.MCHConstant;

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
        waitFor("poll url", () -> !MCHConstant.getInstance().getLunXunUrl().isEmpty());
        assertEquals(server.baseUrl() + "/ApiPoll", MCHConstant.getInstance().getLunXunUrl());
        assertFalse(MCHConstant.getInstance().getReg_protocol().isEmpty());
        assertEquals(1, server.requests("CheckCurrentStatusUrl").size());
    }

    @Test
    public void initDataPostReachesTheServer() {
        new IntegralWallDataModel(activity).integralWallDataPost();
        waitFor("init data", () -> server.requests("IntegralWallDataUrl").size() == 1);
        assertEquals("6", server.requests("IntegralWallDataUrl").get(0).get("appid"));
    }

    @Test
    public void startloginOpensTheLoginDialog() {
        MCApiFactory.getMCApi().startlogin(activity, result -> { });
        waitFor("login dialog", () -> fragment("PlatformLoginDialog") != null);
        assertNotNull(view(fragment("PlatformLoginDialog"), "qw_login_account"));
    }
}

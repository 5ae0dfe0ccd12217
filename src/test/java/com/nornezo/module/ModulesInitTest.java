package com.nornezo.module;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.module.datafetch.DataFetchModule;
import com.nornezo.module.http.HttpRequestModule;
import com.nornezo.module.log.WLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModulesInitTest {
    @Test
    public void modulesReportInitedOnlyAfterInitWithAContext() {
        WLog.getInstance().init(null);
        HttpRequestModule.getInstance().init(null);
        DataFetchModule.getInstance().init(null);
        AuthSDK.getInstance().init(null);
        assertFalse(WLog.getInstance().isInited());
        assertFalse(HttpRequestModule.getInstance().isInited());
        assertFalse(DataFetchModule.getInstance().isInited());
        assertFalse(AuthSDK.getInstance().isInited());

        WLog.getInstance().init(RuntimeEnvironment.getApplication());
        HttpRequestModule.getInstance().init(RuntimeEnvironment.getApplication());
        DataFetchModule.getInstance().init(RuntimeEnvironment.getApplication());
        AuthSDK.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(WLog.getInstance().isInited());
        assertTrue(HttpRequestModule.getInstance().isInited());
        assertTrue(DataFetchModule.getInstance().isInited());
        assertTrue(AuthSDK.getInstance().isInited());
    }
}

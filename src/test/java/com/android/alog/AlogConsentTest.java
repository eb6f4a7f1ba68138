package com.android.alog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.norvalix.KLoP2Manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Consent, from the module host and from a direct AlogLib call. */
@RunWith(RobolectricTestRunner.class)
public class AlogConsentTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        KLoP2Manager.modules.clear();
        KLoP2Manager.moduleClassNames.clear();
    }

    @Test
    public void userAgreementThroughTheModuleHostSwitchesTheSdkOnAndOff() {
        KLoP2Manager.init(app, false, null);
        assertEquals(1, KLoP2Manager.modules.size());

        assertEquals(0, KLoP2Manager.setUserAgreement(true));
        assertTrue(AlogLib.getInstance().isEnable(app));
        assertEquals(1, AlogLib.getInstance().getAlogLibState(app));
        assertTrue(KLoP2Manager.getUserAgreement());

        assertEquals(0, KLoP2Manager.setUserAgreement(false));
        assertFalse(AlogLib.getInstance().isEnable(app));
        assertEquals(0, AlogLib.getInstance().getAlogLibState(app));
    }

    @Test
    public void enableWithoutAJobModuleNumberIsRefused() {
        assertEquals(-1, AlogLib.getInstance().enable3(app));
        assertFalse(AlogLib.getInstance().isEnable(app));
    }
}

/*
 * Checks, under Robolectric, that MyOFDelegate built on a set-up MainActivity logs one message per
 * OpenFeint dashboard callback under Logger.TAG, in call order: appear first, then disappear.
 */
package com.galvarex.fkfk;

import static org.junit.Assert.assertEquals;

import com.galvarex.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyOFDelegateTest {
    @Test public void dashboardCallbacksAreLogged() {
        MyOFDelegate delegate = new MyOFDelegate(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Drops whatever activity setup logged, so the delegate's messages sit at indexes 0 and 1.
        ShadowLog.clear();
        delegate.onDashboardAppear();
        delegate.onDashboardDisappear();
        assertEquals("Dashboard appear", ShadowLog.getLogsForTag(Logger.TAG).get(0).msg);
        assertEquals("Dashboard disappear", ShadowLog.getLogsForTag(Logger.TAG).get(1).msg);
    }
}

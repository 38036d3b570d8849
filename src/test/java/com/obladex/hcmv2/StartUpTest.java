/*
 * Opens the splash screen and expects the valid-app message as its toast and no follow-on
 * activity, so entry to the app stops at the check.
 */
package com.obladex.hcmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start-up checks: the installer and signature check stays in force under the host. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends AppHost {

    @Test
    public void splashRefusesAnAppNotInstalledFromTheStore() {
        SplashActivity splash = open(SplashActivity.class);
        assertEquals(string(R.string.message_valid_app), awaitToast());
        // getNextStartedActivity gives null when the splash started nothing; any intent here would
        // mean the check let the app go on.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

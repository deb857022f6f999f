/*
 * Robolectric test of device enrolment by token against a local server. enrol calls
 * enrollDeviceWithToken, then polls until the callback has stored its five values. A known token
 * is expected to yield a name, org id and secret with no error; an unknown one yields only the
 * error text and the environment key.
 */
package com.dranotia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MSTOrgCredentialsManagerTest {

    private String[] enrol(String token) throws Exception {
        // A one-element array lets the lambda pass its result back to the enclosing method.
        String[][] result = new String[1][];
        MSTOrgCredentialsManager.enrollDeviceWithToken(RuntimeEnvironment.getApplication(), token,
                (name, orgId, secret, error, envKey) -> result[0] = new String[]{name, orgId, secret, error, envKey});
        // Runs at most 500 rounds of 10 ms sleep plus main-looper idling, about 5 s, so callbacks
        // posted to the main looper can run; returns null if the callback never comes.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void enrolsWithKnownTokenAndReportsUnknownOne() throws Exception {
        StandInServer.start(0);
        MSTEnv.setServer(MSTEnv.PRODUCTION, "wss://127.0.0.1:1/ws", StandInServer.host());
        assertArrayEquals(new String[]{"Campus guide", "6a1f0b2c-3d4e-4f50-8a61-72b3c4d5e6f7",
                "c2VjcmV0LW9mLXRoZS1jYW1wdXMtZ3VpZGUtb3Jn", null, "P"}, enrol("Pcampus-guide-2024"));
        // Both results expect the environment key P, the letter that both tokens begin with, even
        // when the request fails.
        assertArrayEquals(new String[]{null, null, null, "Request failed", "P"}, enrol("Pno-such-token"));
    }
}

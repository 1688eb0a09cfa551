/*
 * Starts MainActivity, lets 3 s pass, and checks that the scan view exists and that the page shows
 * the Wi-Fi line with Device.WIFI_NAME.
 */
package com.lorletec.gamepad.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsLogoThenScanView() throws Exception {
        Device.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.run(3000);
        assertNotNull(Device.scanView(activity));
        String texts = Device.texts(activity.getWindow().getDecorView());
        // texts is the failure message, so a miss shows everything on screen.
        assertTrue(texts, texts.contains("手机wifi：" + Device.WIFI_NAME));
    }
}

package com.lorletec.gamepad.app;

import android.widget.LinearLayout;

import com.lorletec.gamepad.app.widget.HostMainLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsLogoThenScanView() throws Exception {
        Device.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout root = activity.findViewById(R.id.root);
        Device.run(3000);
        assertTrue(hasScanView(root));
        String texts = Device.texts(activity.getWindow().getDecorView());
        assertTrue(texts, texts.contains("手机wifi：" + Device.WIFI_NAME));
    }

    private static boolean hasScanView(LinearLayout root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof HostMainLayout) {
                return true;
            }
        }
        return false;
    }
}

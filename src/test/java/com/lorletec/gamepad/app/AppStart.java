package com.lorletec.gamepad.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app as its users start it, PadApplication then MainActivity, in
 * Robolectric with the stand-ins running; lets the start-up run (logo animation, scan, host list),
 * prints what the screen shows and saves target/screen.png. Not part of the test run:
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Device.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.run(Long.getLong("start.millis", 6000));
        View screen = activity.getWindow().getDecorView();
        System.out.println("---- screen ----\n" + Device.texts(screen) + "----------------");
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}

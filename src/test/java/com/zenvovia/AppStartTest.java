/*
 * Starts the two servers, points the app's ServerInfo settings at them, launches the activity the
 * manifest names as launcher and checks that it is LoginActivity with its six controls shown. It
 * then draws the window into a bitmap and saves it as a PNG. NATIVE graphics mode is what makes
 * the Canvas draw real pixels, and the qualifiers fix the screen size so the image keeps the same
 * size between runs.
 */
package com.zenvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zenvovia.smallactivity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.CloudStandIn;
import standin.DeviceStandIn;

/**
 * The app's start (README): the stand-ins run, the address settings point at them, the launcher
 * activity opens and its screen is written to target/login-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {
    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        try (CloudStandIn cloud = new CloudStandIn(); DeviceStandIn device = new DeviceStandIn()) {
            Application app = RuntimeEnvironment.getApplication();
            // Settings are written and committed before the activity is built, so the app reads
            // these server locations from its first screen on.
            app.getSharedPreferences("ServerInfo", 0).edit()
                    .putString("ServerInfo.Api", cloud.apiAddress())
                    .putString("ServerInfo.Push", cloud.pushAddress())
                    .putString("ServerInfo.Device", device.address()).commit();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
            Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
            // Runs work posted to the main looper during setup, so the views are laid out before
            // isShown is checked.
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : new int[] {R.id.UserLoginName, R.id.LoginPassword, R.id.LoginBtn, R.id.LocalBtn, R.id.BleScanBtn, R.id.RegisterBtn}) {
                assertTrue(login.findViewById(id).isShown());
            }

            View root = login.getWindow().getDecorView();
            // At w360dp-h640dp and xhdpi (2 px per dp) the decor view is 720 × 1280 px, which
            // sizes the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target", "login-screen.png");
            // Creates the target directory if it is missing, since FileOutputStream does not.
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                // PNG is lossless, so the quality 100 is ignored; compress returns false if
                // encoding fails, which fails the test.
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
            }
        }
    }
}

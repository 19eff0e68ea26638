/*
 * Doesn't extend WithServer, so no local server is started, and Config.SERVER is the
 * cleanchain.server property or the built-in default. Fresh preferences mean the launcher screen
 * opens signed out. The printed line names the activity that ran and the server it used.
 */
package com.melvotra.cleanchain;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host here: Robolectric opens the manifest's launcher activity, visible, and
 * writes its screen to target/screen.png. Run: mvn -q test -Dtest=Launch -Dcleanchain.server=URL
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent's component names the class; asSubclass throws ClassCastException if
        // that class isn't an Activity.
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so the decor view is laid out with a size. Bitmap.createBitmap rejects a width or
        // height of zero.
        View screen = Robolectric.buildActivity(activity, launcher).setup().visible().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Opening the stream fails with FileNotFoundException when the target folder is missing.
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Showing " + activity.getSimpleName() + " against " + Config.SERVER + "; screen in target/screen.png");
    }
}

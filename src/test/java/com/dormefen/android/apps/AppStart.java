package com.dormefen.android.apps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the app from its launcher (or from the link given as
 * -Dstart.uri; -Dstart.language=en saves that language first, as if chosen before) against the
 * stand-in server, and prints the screen it reached with its visible
 * texts; the picture goes to target/start.png. Not part of the test run (no Test in its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        String uri = System.getProperty("start.uri", "");
        String language = System.getProperty("start.language", "");
        if (!language.isEmpty()) {
            com.dormefen.android.apps.util.UserPreferenceUtil.setDefaultLanguage(
                    org.robolectric.RuntimeEnvironment.getApplication(), language);
        }
        Activity activity = uri.isEmpty() ? host.launcher()
                : host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName()));
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : AppHost.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }
}

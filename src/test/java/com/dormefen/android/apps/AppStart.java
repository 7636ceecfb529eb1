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
 * -Dstart.uri) against the stand-in server (choosing the language -Dstart.language=en when it
 * asks), and prints the screen it reached with its visible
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
        Activity activity = uri.isEmpty() ? host.launcher()
                : host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName()));
        if (activity == null) {
            System.out.println("No activity of the app takes " + uri);
            return;
        }
        activity = pastSplash(host, activity);
        String language = System.getProperty("start.language", "");
        android.widget.ListView languages = activity.findViewById(com.dormefen.android.apps.R.id.list_view);
        if (!language.isEmpty() && languages != null) {
            // The language choice of a first start: tap the row whose language has that code.
            for (int i = 0; i < languages.getCount(); i++) {
                if (language.equals(((com.dormefen.android.apps.models.Language) languages.getItemAtPosition(i)).getCode())) {
                    languages.performItemClick(languages.getChildAt(i), i, i);
                    activity = pastSplash(host, host.pump());
                    break;
                }
            }
        }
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

    /** Pumps while the splash is on top and not asking for the language (bounded, as waitFor is). */
    private static Activity pastSplash(AppHost host, Activity activity) {
        long end = System.currentTimeMillis() + 20000;
        while (activity instanceof com.dormefen.android.apps.ui.BaseSplashActivity
                && activity.findViewById(com.dormefen.android.apps.R.id.list_view) == null
                && System.currentTimeMillis() < end) {
            activity = host.pump();
        }
        return activity;
    }
}

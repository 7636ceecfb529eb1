package com.dormefen.android.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormefen.android.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the part of Android for the app under Robolectric: starts the activities and services that
 * the app asks for, hands results back to their callers, and runs the main looper while the
 * requests to the stand-in server come back on OkHttp's threads.
 */
public class AppHost {
    private static StubServer server;

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents that no activity of the app answers (dialer, browser, Play Store, share...). */
    public final List<Intent> external = new ArrayList<>();

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer().start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public AppHost() {
        server();
        installProviders();
    }

    /** Creates the content providers of the app's manifest, as Android does when the process starts. */
    private static void installProviders() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        try {
            android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(
                    app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
            if (info.providers == null) {
                return;
            }
            for (android.content.pm.ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider(
                        Class.forName(provider.name).asSubclass(android.content.ContentProvider.class),
                        provider.authority);
            }
        } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity launch(Intent intent) {
        start(intent, null, -1);
        return pump();
    }

    public Activity launcher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        main.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).getComponentInfo().getComponentName());
        return launch(main);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs until nothing is left to do for a quiet spell; returns the activity on top. */
    public Activity pump() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 600) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            } else {
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return current();
    }

    /** Pumps until the activity on top is of the given class. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> type) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            step();
            if (type.isInstance(current())) {
                pump();
                return (T) current();
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("did not reach " + type.getSimpleName() + ", on top: " + current());
    }

    private boolean step() {
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            startService(service);
            busy = true;
        }
        // Robolectric logs each start twice, in one list shared by all activities (with its
        // request code) and in the application's list; both give the newest first. The caller of a
        // start for a result is taken to be the activity on top.
        Activity top = current();
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult forResult;
        while (top != null && (forResult = shadowOf(top).getNextStartedActivityForResult()) != null) {
            started.add(0, forResult);
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (top == null) {
                started.add(0, new ShadowActivity.IntentForResult(next, -1, null));
            }
        }
        for (ShadowActivity.IntentForResult start : started) {
            start(start.intent, top, start.requestCode);
            busy = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                stack.remove(i);
                finish(controller);
                busy = true;
            }
        }
        return busy;
    }

    private final List<Object[]> callers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity caller, int requestCode) {
        if (intent.getComponent() == null) {
            android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                external.add(intent);
                return;
            }
            intent = new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            external.add(intent);
            return;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (caller != null && requestCode >= 0) {
            callers.add(new Object[]{controller, caller, requestCode});
        }
        stack.add(controller);
        controller.setup();
    }

    private void finish(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        for (Object[] call : callers) {
            if (call[0] == controller) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf((Activity) call[1]).callOnActivityResult(
                        (Integer) call[2], shadow.getResultCode(), shadow.getResultIntent());
            }
        }
        controller.pause().stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that a person sees on the screen on top, in order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}

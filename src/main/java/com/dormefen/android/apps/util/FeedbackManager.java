/*
 * Tracks launches per app version to decide when to show a one-time feedback prompt, keeping all
 * state in SharedPreferencesUtil. updateFeaturedVersion resets the launch count and the shown flag
 * whenever the running version differs from the stored one. recordAppLaunch counts launches until
 * the prompt has been shown. showFeedbackPrompt then shows WhatsNewFragment once the count reaches
 * the configured threshold and marks it shown.
 */
package com.dormefen.android.apps.util;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.ui.WhatsNewFragment;

/**
 * Manages down-stream feedback logic like whether to show feedback prompts.
 */
public class FeedbackManager {

    private static final String KEY_LAST_FEATURED_VERSION = "LAST_FEATURED_VERSION";
    private static final String KEY_LAUNCH_COUNT = "LAUNCH_COUNT";
    private static final String KEY_FEEDBACK_PROMPT_SHOWN = "FEEDBACK_PROMPT_SHOWN";

    public static void updateFeaturedVersion(final IContext context) {
        String lastFeaturedVersionString = SharedPreferencesUtil.getString(
                context.getAndroidContext(), KEY_LAST_FEATURED_VERSION, "");

        // Any change of version, whether an upgrade or a downgrade, restarts the count and allows
        // the prompt again.
        if (!lastFeaturedVersionString.equals(context.getVersion())) {
            SharedPreferencesUtil.setString(context.getAndroidContext(),
                    KEY_LAST_FEATURED_VERSION, context.getVersion());

            SharedPreferencesUtil.setInt(
                    context.getAndroidContext(), KEY_LAUNCH_COUNT, 0);
            SharedPreferencesUtil.setBoolean(
                    context.getAndroidContext(), KEY_FEEDBACK_PROMPT_SHOWN, false);
        }
    }

    public static void recordAppLaunch(final Context context) {
        int launchCount = SharedPreferencesUtil.getInt(context, KEY_LAUNCH_COUNT, 0);
        boolean isFeedbackPromptShown =
                SharedPreferencesUtil.getBoolean(context, KEY_FEEDBACK_PROMPT_SHOWN, false);

        // Counting stops once the prompt has been shown, so the stored count stays at the value it
        // had then.
        if (!isFeedbackPromptShown) {
            launchCount++;
            SharedPreferencesUtil.setInt(context, KEY_LAUNCH_COUNT, launchCount);
        }
    }

    public static void showFeedbackPrompt(final Context context,
                                          final FragmentManager fragmentManager) {
        int launchCountBeforeFeedbackPrompt = context.getResources().getInteger(R.integer.feedback_prompt_launch_count);
        int launchCount = SharedPreferencesUtil.getInt(context, KEY_LAUNCH_COUNT, 0);
        boolean isFeedbackPromptShown =
                SharedPreferencesUtil.getBoolean(context, KEY_FEEDBACK_PROMPT_SHOWN, false);

        // Example: with a threshold of 5, the fifth recorded launch makes the prompt due. The flag
        // is set right after show, so the prompt appears at most once until updateFeaturedVersion
        // resets it.
        if (launchCount >= launchCountBeforeFeedbackPrompt && !isFeedbackPromptShown) {
            WhatsNewFragment newFeaturesDialog = new WhatsNewFragment();
            newFeaturesDialog.show(fragmentManager, WhatsNewFragment.class.getName());
            SharedPreferencesUtil.setBoolean(context, KEY_FEEDBACK_PROMPT_SHOWN, true);
        }
    }
}

/*
 * Shows a single chat conversation, with a toolbar title and avatar that the chat fragment fills
 * in through the listener callbacks. Start-up needs an other-user extra and a logged-in user; a
 * logged-out user is first sent to a login pop-up. A successful login result only sets a flag, so
 * the deferred init runs in onResume, which comes after onActivityResult. Init starts a login
 * provider, which is held until onDestroy stops it, and opens the chat fragment with the launch
 * extras. Login errors either close the screen or ask the provider to refresh the login.
 */
package com.dormefen.android.apps.ui.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.PopUpActivity;
import com.dormefen.android.apps.ui.SlidingMenuActivity;
import com.dormefen.android.apps.ui.login.LoginFragment;
import com.dormefen.android.apps.util.GuruLoginProvider;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.obrolio.android.chat.ChatFragment;

public class ChatActivity extends SlidingMenuActivity implements ChatFragment.ChatListener {

    private static final int REQUEST_CODE_LOGIN = 0;
    private boolean shouldDoInit;
    private GuruLoginProvider loginProvider;
    private TextView title;
    private ImageView avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The three clauses reduce to one rule: continue only when extras exist and contain
        // EXTRA_OTHER_USER, with EXTRA_CHAT optional. For example, a chat id alone finishes the
        // activity, while an other user alone, or both extras, proceeds.
        if (extras == null || (!extras.containsKey(ChatFragment.EXTRA_CHAT) && !extras.containsKey(ChatFragment.EXTRA_OTHER_USER))
                || (extras.containsKey(ChatFragment.EXTRA_CHAT) && !extras.containsKey(ChatFragment.EXTRA_OTHER_USER))) {
            finish();
        } else {
            setContentView(R.layout.chat_activity);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");

            title = (TextView) findViewById(R.id.chat_title);
            avatar = (ImageView) findViewById(R.id.chat_avatar);
            getAnimUtils().fadeInRoundedImage(this, avatar, R.drawable.no_images_agent, R.dimen.chat_avatar_size, false);

            // The login pop-up is launched only on a fresh start; after recreation, init runs
            // without opening another fragment.
            if (!UserPreferenceUtil.isUserLoggedIn(this) && savedInstanceState == null) {
                Intent intent = new Intent(this, PopUpActivity.class);
                intent.putExtra(PopUpActivity.EXTRA_INITIAL_FRAGMENT, LoginFragment.class.getName());
                startActivityForResult(intent, REQUEST_CODE_LOGIN);
            } else {
                init(savedInstanceState == null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                shouldDoInit = true;
            } else {
                // A cancelled or failed login closes the chat, because the chat needs a logged-in
                // user.
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The provider is null when the activity finished early or is still waiting for the login
        // result.
        if (loginProvider != null) {
            loginProvider.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (shouldDoInit) {
            shouldDoInit = false;
            init(true);
        }
    }

    @Override
    protected boolean hasCustomLayout() {
        return true;
    }

    @Override
    public ViewGroup getContentView() {
        return (ViewGroup) findViewById(R.id.content_frame);
    }

    @Override
    protected boolean isDrawerIndicatorEnabled() {
        return false;
    }

    @Override
    public void onLoginError() {
        // If the user has since logged out, the chat closes; otherwise the running provider is
        // asked to refresh the login.
        if (!UserPreferenceUtil.isUserLoggedIn(this)) {
            finish();
        } else {
            loginProvider.refreshLogin();
        }
    }

    @Override
    public void onUnregisteredOtherUser() {
        getAlertDialogBuilder()
                .setMessage(R.string.chat_error_unregistered_agent)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onReceivedChatInfo(String title, String avatar) {
        // The avatar string is loaded in place of the placeholder drawable set in onCreate, using
        // the same size and rounding.
        this.title.setText(title);
        getAnimUtils().fadeInRoundedImage(this, this.avatar, avatar, R.drawable.no_images_agent, R.dimen.chat_avatar_size, false);
    }

    private void init(boolean showFragment) {
        // Every call creates and starts a new provider, stopping any earlier one first.
        if (loginProvider != null) {
            loginProvider.stop();
        }
        loginProvider = new GuruLoginProvider(this);
        loginProvider.start();

        // Only a fresh start passes true, so a recreated activity skips opening the chat fragment.
        if (showFragment) {
            openFragment(ChatFragment.class, getIntent().getExtras());
        }
    }

}

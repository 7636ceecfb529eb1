/*
 * Lists the user's chats and opens a chat screen when one is selected. It closes at once when no
 * user is logged in. Otherwise it sets up the toolbar, starts a login provider that lives until
 * onDestroy, and adds the chats fragment only on a fresh start. Login errors close the screen when
 * the user has since logged out, and otherwise refresh the login through that provider.
 */
package com.dormefen.android.apps.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.SlidingMenuActivity;
import com.dormefen.android.apps.util.GuruLoginProvider;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.obrolio.android.chat.ChatFragment;
import com.obrolio.android.chat.ChatsFragment;
import com.obrolio.android.chat.models.Chat;

public class ChatsActivity extends SlidingMenuActivity implements ChatsFragment.ChatsListener {

    private GuruLoginProvider loginProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!UserPreferenceUtil.isUserLoggedIn(this)) {
            finish();
        } else {
            setContentView(R.layout.chats_activity);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.title_Chat);

            loginProvider = new GuruLoginProvider(this);
            loginProvider.start();

            if (savedInstanceState == null) {
                openFragment(ChatsFragment.class, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The provider is null when onCreate finished early because no user was logged in.
        if (loginProvider != null) {
            loginProvider.stop();
        }
        super.onDestroy();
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
    public void onSelectedChat(Chat chat) {
        Intent intent = new Intent(this, ChatActivity.class);
        // Both the chat id and the other user's id are passed, which satisfies the extras check in
        // ChatActivity.
        intent.putExtra(ChatFragment.EXTRA_CHAT, chat.getId());
        intent.putExtra(ChatFragment.EXTRA_OTHER_USER, chat.getOtherUser().getId());
        startActivity(intent);
    }

    @Override
    public void onLoginError() {
        if (!UserPreferenceUtil.isUserLoggedIn(this)) {
            finish();
        } else {
            loginProvider.refreshLogin();
        }
    }

}

package com.obrolio.android.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.obrolio.android.chat.models.Chat;
import com.squareup.picasso.Picasso;

import java.util.Date;

import okhttp3.OkHttpClient;

/**
 * Shows the signed-in user's chats from a ChatRoomSession, newest first. The host must implement
 * ChatsListener.
 */
public class ChatsFragment extends Fragment implements ChatRoomSession.Callback {

    protected ChatsListener listener;
    private RecyclerView chats;
    private ChatAdapter adapter;
    private ProgressBar progress;
    private ChatRoomSession session;

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parent fragment that implements ChatsListener takes precedence over the activity.
        if (getParentFragment() != null && getParentFragment() instanceof ChatsListener) {
            listener = (ChatsListener) getParentFragment();
        } else if (getActivity() instanceof ChatsListener) {
            listener = (ChatsListener) getActivity();
        }
        if (listener == null) throw new IllegalStateException("Parent activity should implement ChatsListener interface");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chats_fragment, container, false);
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        adapter = new ChatAdapter(getActivity());
        adapter.listener = listener;
        chats = (RecyclerView) view.findViewById(R.id.chats_list);
        chats.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        chats.setAdapter(adapter);
        session = GuruChat.getInstance(getContext()).startChatRoomSession(this);
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // Stops the session before detaching the adapter, so no further callbacks add chats to it.
        if (session != null) session.stop();
        chats.setAdapter(null);
        adapter.picasso.shutdown();
        super.onDestroyView();
    }

    /**
     * Called when there are no chats existing for current logged in user
     */
    @Override
    public void onEmpty() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Called when there are received new chat or existing chat's info get updated
     *
     * @param chat updated chat info
     */
    @Override
    public void onReceivedNewChat(Chat chat) {
        progress.setVisibility(View.GONE);
        // Chats with no preview text are never added to the list.
        if (!TextUtils.isEmpty(chat.getPreview()))
            adapter.add(chat);
    }

    /**
     * Called when an error occurs
     *
     * @param errorCode error Code
     */
    @Override
    public void onError(int errorCode) {
        // Only codes 1 and 0 are handled; any other code is ignored. isAdded keeps login errors
        // from reaching the listener after the fragment has been detached.
        switch (errorCode) {
            case 1:
                if (isAdded())
                    listener.onLoginError();
                break;
            case 0:
                progress.setVisibility(View.GONE);
                break;
        }
    }

    static class ChatViewHolder extends RecyclerView.ViewHolder {

        private final ImageView avatar;
        private final TextView title, preview, timestamp, badge;

        public ChatViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.chat_avatar);
            title = (TextView) itemView.findViewById(R.id.chat_title);
            preview = (TextView) itemView.findViewById(R.id.chat_preview);
            timestamp = (TextView) itemView.findViewById(R.id.chat_timestamp);
            badge = (TextView) itemView.findViewById(R.id.chat_badge);
        }

    }

    static class ChatAdapter extends RecyclerView.Adapter<ChatViewHolder> {
        final SortedList<Chat> chats;
        ChatsListener listener;
        private final LayoutInflater inflater;
        private final Picasso picasso;
        private final int avatarSize;

        public ChatAdapter(Activity activity) {
            inflater = LayoutInflater.from(activity);
            chats = new SortedList<>(Chat.class, new SortedList.Callback<Chat>() {

                @Override
                public int compare(Chat o1, Chat o2) {
                    int result;
                    // The same chat id compares as equal before timestamps or unread counts are
                    // looked at.
                    if (areItemsTheSame(o1, o2)) result = 0;
                    else {
                        // Arguments are reversed for newest first: timestamp 200 sorts before 100.
                        // Equal timestamps put the chat with more unread messages first.
                        result = Long.compare(o2.getTimestamp(), o1.getTimestamp());
                        if (result == 0) result = o2.getUnreadCount() - o1.getUnreadCount();
                    }
                    return result;
                }

                @Override
                public void onInserted(int position, int count) {
                    ChatAdapter.this.notifyItemRangeInserted(position, count);
                }

                @Override
                public void onRemoved(int position, int count) {
                    ChatAdapter.this.notifyItemRangeRemoved(position, count);
                }

                @Override
                public void onMoved(int fromPosition, int toPosition) {

                }

                @Override
                public void onChanged(int position, int count) {
                    ChatAdapter.this.notifyItemRangeChanged(position, count);
                }

                @Override
                public boolean areContentsTheSame(Chat oldItem, Chat newItem) {
                    // Only timestamp and unread count decide whether a row is rebound, so a change
                    // to title or avatar alone does not refresh it.
                    return oldItem.getTimestamp() == newItem.getTimestamp() && oldItem.getUnreadCount() == newItem.getUnreadCount();
                }

                @Override
                public boolean areItemsTheSame(Chat item1, Chat item2) {
                    return TextUtils.equals(item1.getId(), item2.getId());
                }
            });
            // Uses the activity when it implements ChatsListener; the fragment sets its own
            // listener after construction.
            listener = activity instanceof ChatsListener ? (ChatsListener) activity : null;
            picasso = new Picasso.Builder(activity).downloader(new OkHttp3Downloader(new OkHttpClient())).build();
            avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.chat_avatar_size);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            // Cleared on detach so item clicks no longer reach the listener.
            listener = null;
        }

        @Override
        public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = inflater.inflate(R.layout.chat_item, parent, false);
            final ChatViewHolder viewHolder = new ChatViewHolder(view);
            viewHolder.itemView.setOnClickListener(clickedView -> {
                // The position is NO_POSITION while a layout is pending or after the item is gone.
                // Such clicks are dropped.
                final int position = viewHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    final Chat chat = chats.get(position);
                    if (listener != null) listener.onSelectedChat(chat);
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ChatViewHolder holder, int position) {
            final Context context = holder.itemView.getContext();
            final Chat chat = chats.get(position);
            holder.title.setText(chat.getTitle());
            holder.preview.setText(chat.getPreview());
            if (chat.getUnreadCount() == 0) {
                holder.badge.setVisibility(View.GONE);
            } else {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setText(String.valueOf(chat.getUnreadCount()));
            }
            // Date and time follow the device locale and 12/24-hour setting, joined by a single
            // space.
            final String timestamp = DateFormat.getDateFormat(context).format(new Date(chat.getTimestamp())) + " " + DateFormat.getTimeFormat(context).format(new Date(chat.getTimestamp()));
            holder.timestamp.setText(timestamp);
            if (!TextUtils.isEmpty(chat.getAvatar())) {
                picasso.load(chat.getAvatar()).centerCrop().resize(avatarSize, avatarSize).into(holder.avatar);
            } else {
                picasso.cancelRequest(holder.avatar);
                holder.avatar.setImageDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return chats.size();
        }

        public void add(Chat chat) {
            for (int i = 0; i < chats.size(); i++) {
                if (TextUtils.equals(chats.get(i).getId(), chat.getId())) {
                    chats.removeItemAt(i);
                    break;
                }
            }
            chats.add(chat);
        }
    }

    public interface ChatsListener {
        void onLoginError();

        void onSelectedChat(Chat chat);
    }
}

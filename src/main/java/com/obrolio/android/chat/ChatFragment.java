/*
 * Hosts a single chat conversation: it checks its arguments, opens a ChatSession as soon as the
 * fragment is created, and renders what the session pushes back through the Callback methods.
 * Incoming messages go into a MessageAdapter, which keeps them in a SortedList ordered by
 * timestamp and can append a typing indicator row after the last message. The session lives from
 * onCreate to onDestroy, so it outlives any single view. The message input stays hidden until
 * onReceivedChatInfo arrives, and it is rebuilt when the view is recreated. Login errors, chat
 * info and an unregistered other user are passed on to a ChatListener host.
 */
package com.obrolio.android.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

public class ChatFragment extends Fragment implements ChatSession.Callback{
    /**
     * Argument keys, prefixed with the class name. A caller must supply EXTRA_OTHER_USER, and may
     * add EXTRA_CHAT to open an existing chat.
     */
    public static String EXTRA_CHAT = ChatFragment.class.getName() + ".EXTRA_CHAT";
    public static String EXTRA_OTHER_USER = ChatFragment.class.getName() + ".EXTRA_OTHER_USER";

    ChatSession session;
    MessageAdapter adapter;
    EditText newMessage;
    View sendMessage;

    private String chatId;
    private String otherUserId;
    private ProgressBar progress;
    /**
     * True once the input box has been shown and its listeners attached. It makes
     * setupMessageInput run only once per view.
     */
    private boolean inputReady;

    protected ChatListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent fragment is checked before the activity, so a nested host takes priority.
        // Without either host, creation fails at once.
        if (getParentFragment() != null && getParentFragment() instanceof ChatListener) {
            listener = (ChatListener) getParentFragment();
        } else if (getActivity() instanceof ChatListener) {
            listener = (ChatListener) getActivity();
        }
        if (listener == null) {
            throw new IllegalStateException("Parent activity should implement ChatsListener interface");
        }

        Bundle args = getArguments();
        // Only two argument sets pass: EXTRA_OTHER_USER alone, or both keys. For example, a bundle
        // with only EXTRA_CHAT fails the third clause and throws.
        if (args == null || !(args.containsKey(EXTRA_CHAT) || args.containsKey(EXTRA_OTHER_USER))
                || args.containsKey(EXTRA_CHAT) && !args.containsKey(EXTRA_OTHER_USER)) {
            throw new IllegalStateException("Fragment must contain EXTRA_CHAT/EXTRA_OTHER_USER argument");
        }
        chatId = args.getString(EXTRA_CHAT);
        otherUserId = args.getString(EXTRA_OTHER_USER);

        // The session starts here rather than in onCreateView, so its callbacks may arrive before
        // any view exists.
        startSession();
    }

    @Override
    public void onDestroy() {
        if (session != null) {
            // A false typing status is sent before stop, because stop clears the session's
            // callback.
            session.sendTypingStatus(false);
            session.stop();
        }

        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.progress = view.findViewById(R.id.progress);

        // The adapter survives view recreation, so the messages already received stay in the list.
        if (adapter == null) {
            adapter = new MessageAdapter(getContext());
        }
        RecyclerView messages = view.findViewById(R.id.message_list);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        // Stacking from the end keeps a short conversation anchored to the bottom, next to the
        // input box.
        lm.setStackFromEnd(true);
        messages.setLayoutManager(lm);
        messages.setAdapter(adapter);

        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                int totalItemCount = adapter.getItemCount();
                // The list scrolls only when the new rows sit at the end. For example, with 5 rows
                // after inserting 1 at position 4, 5 - 1 == 4, so it scrolls to row 4. An older
                // message sorted into the middle leaves the scroll position alone.
                if (totalItemCount - itemCount == positionStart) {
                    lm.scrollToPosition(totalItemCount - 1);
                }
            }
        });

        // A recreated view needs its input box shown and wired again.
        if (inputReady) {
            // The flag is cleared first, because setupMessageInput does nothing while it is set.
            inputReady = false;
            setupMessageInput();
        }
    }

    @Override
    public void onReceivedChatInfo(String title, String avatar) {
        // The progress bar and the input box are touched without an isAdded check, so they depend
        // on the view still existing when the session calls back.
        this.progress.setVisibility(View.GONE);
        setupMessageInput();
        if (isAdded()) {
            listener.onReceivedChatInfo(title, avatar);
        }
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onReceivedNewMessage(ChatMessage message) {
        adapter.add(message);
    }

    @Override
    public void onReceivedTypingStatusChanged(boolean typingStatus) {
        adapter.showTyping(typingStatus);
    }

    @Override
    public void onError(int error) {
        switch (error) {
            // Code 0 only hides the spinner and does not notify the host.
            case 0:
                this.progress.setVisibility(View.GONE);
                break;
            // login error
            case 1:
                if (isAdded()) listener.onLoginError();
                break;
            // other user is not registered
            case 2:
                this.progress.setVisibility(View.GONE);
                if (isAdded()) {
                    listener.onUnregisteredOtherUser();
                }
                break;
            default: break;
        }
    }

    private void startSession() {
        // An empty or missing chat id means only the other user was given, so the session is
        // opened by user id instead.
        if (!TextUtils.isEmpty(chatId)) {
            session = GuruChat.getInstance(getContext())
                    .startChatSessionUsingChatId(chatId, otherUserId, this);
        } else {
            session = GuruChat.getInstance(getContext())
                    .startChatSessionUsingOtherUserId(otherUserId, this);
        }
    }

    /**
     * This runs from onReceivedChatInfo and after view recreation. It needs getView() to be
     * non-null.
     */
    private void setupMessageInput() {
        if (!inputReady) {
            inputReady = true;
            View inputBox = getView().findViewById(R.id.message_input_box);
            inputBox.setVisibility(View.VISIBLE);
            newMessage = inputBox.findViewById(R.id.message_text);
            sendMessage = inputBox.findViewById(R.id.message_send);
            sendMessage.setOnClickListener(view -> {
                // The raw text is sent without trimming. Clearing the field afterwards fires the
                // watcher below, which disables the button and sends typing false.
                session.sendMessage(newMessage.getText().toString());
                newMessage.setText("");
            });

            newMessage.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) { }
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Text that is only whitespace counts as empty, so "  " keeps the send button
                    // disabled. Every keystroke sends a typing status to the session.
                    boolean empty = TextUtils.isEmpty(charSequence.toString().trim());
                    sendMessage.setEnabled(!empty);
                    session.sendTypingStatus(!empty);
                }
                @Override public void afterTextChanged(Editable editable) { }
            });
        }
    }

    /**
     * The holder for the typing indicator row, which carries no data and is never bound.
     */
    private static class TypingViewHolder extends RecyclerView.ViewHolder {
        public TypingViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class MessageViewHolder extends RecyclerView.ViewHolder {
        private final TextView content;
        private final TextView timestamp;

        public MessageViewHolder(View itemView) {
            super(itemView);
            this.content = itemView.findViewById(R.id.message_text);
            this.timestamp = itemView.findViewById(R.id.message_timestamp);
        }
    }

    /**
     * Rows 0 to size-1 are messages in timestamp order. While typing is true, one extra row at
     * index size shows the indicator.
     */
    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        private final SortedList<ChatMessage> messages;
        private boolean typing;

        MessageAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.messages = new SortedList<ChatMessage>(ChatMessage.class, new SortedList.Callback<ChatMessage>() {
                @Override
                public int compare(ChatMessage o1, ChatMessage o2) {
                    // Messages with the same id compare equal, so adding a known id updates the
                    // stored item instead of adding a row. Otherwise older timestamps come first.
                    return areItemsTheSame(o1, o2) ? 0 : Long.compare(o1.getTimestamp(), o2.getTimestamp());
                }

                @Override
                public void onInserted(int position, int count) {
                    MessageAdapter.this.notifyItemRangeInserted(position, count);
                }

                @Override
                public void onRemoved(int position, int count) {}

                @Override
                public void onMoved(int fromPosition, int toPosition) {

                }

                @Override
                public void onChanged(int position, int count) {
                    MessageAdapter.this.notifyItemRangeChanged(position, count);
                }

                @Override
                public boolean areContentsTheSame(ChatMessage oldItem, ChatMessage newItem) {
                    // This compares ids only, so it is always true for items that match on id.
                    // Re-adding a known message therefore raises no change notification.
                    return TextUtils.equals(oldItem.getId(), newItem.getId());
                }

                @Override
                public boolean areItemsTheSame(ChatMessage item1, ChatMessage item2) {
                    return TextUtils.equals(item1.getId(), item2.getId());
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            int layoutId;
            // The typing row is the one position just past the last message. Every other position
            // maps to a message.
            if (position == messages.size() && typing) {
                layoutId = R.layout.chat_typing_item;
            } else {
                ChatMessage message = messages.get(position);
                // The layout resource id doubles as the view type, and onCreateViewHolder inflates
                // it directly.
                layoutId = message.isOutgoing() ? R.layout.chat_out_msg_item : R.layout.chat_in_msg_item;
            }
            return layoutId;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(viewType, parent, false);
            return viewType == R.layout.chat_typing_item ?
                    new TypingViewHolder(view) : new MessageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Typing rows are skipped because they have nothing to bind.
            if (holder instanceof MessageViewHolder) {
                onBindViewHolder((MessageViewHolder) holder, position);
            }
        }

        public void onBindViewHolder(MessageViewHolder holder, int position) {
            ChatMessage message = messages.get(position);
            holder.content.setText(message.getMessage());
            Context context = holder.itemView.getContext();
            // The timestamp is epoch milliseconds, shown as the device's locale date followed by
            // its time. A message with no server timestamp yet has the value 0.
            String timestamp = DateFormat.getDateFormat(context).format(new Date(message.getTimestamp()))
                    + " " + DateFormat.getTimeFormat(context).format(new Date(message.getTimestamp()));
            holder.timestamp.setText(timestamp);
        }

        @Override
        public int getItemCount() {
            int size = messages.size();
            // For example, 4 messages with typing on gives 5 rows.
            return size + (typing ? 1 : 0);
        }

        public void add(ChatMessage message) {
            messages.add(message);
        }

        public void showTyping(boolean typing) {
            // Notifications fire only on a real change. The row index equals messages.size(), so
            // with 3 messages the indicator is inserted or removed at row 3.
            if (this.typing != typing) {
                this.typing = typing;
                if (typing) {
                    notifyItemInserted(messages.size());
                } else {
                    notifyItemRemoved(messages.size());
                }
            }
        }
    }

    /**
     * Must be implemented by the parent fragment or the activity, or onCreate throws.
     */
    public interface ChatListener {
        void onReceivedChatInfo(String title, String avatar);
        void onUnregisteredOtherUser();
        void onLoginError();
    }
}

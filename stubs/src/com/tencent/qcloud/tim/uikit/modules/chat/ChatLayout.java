// Stand-in for TUIKit's ChatLayout (Tencent's chat UI kit, never published; the app used a copy with setActivity,
// leftUrl and rightUrl): a title bar, the conversation's messages and an input row that sends through the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class ChatLayout extends LinearLayout {
    /** The peer's avatar, shown beside the messages on the left. */
    public String leftUrl;
    /** The user's own avatar, shown beside the messages on the right. */
    public String rightUrl;

    private final TextView titleBar;
    private MessageLayout messageLayout;
    private ScrollView scroll;
    private EditText input;
    private Activity activity;
    private TIMConversation conversation;

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        titleBar = new TextView(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTitleBar() {
        return titleBar;
    }

    /** The screen the chat is in; its keyboard is closed after a message is sent. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    /** Builds the message list and the input row. */
    public void initDefault() {
        if (messageLayout != null) return;
        scroll = new ScrollView(getContext());
        messageLayout = new MessageLayout(getContext());
        scroll.addView(messageLayout);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout inputRow = new LinearLayout(getContext());
        input = new EditText(getContext());
        Button send = new Button(getContext());
        send.setText("发送");
        send.setOnClickListener(v -> send());
        inputRow.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        inputRow.addView(send);
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Opens the conversation and shows its messages. */
    public void setChatInfo(ChatInfo chatInfo) {
        initDefault();
        titleBar.setText(chatInfo.getId());
        conversation = TIMManager.getInstance().getConversation(chatInfo.getType(), chatInfo.getId());
        messageLayout.removeAllViews();
        for (TIMMessage message : conversation.getLocalMessages()) show(message);
    }

    private void send() {
        final String text = input.getText().toString().trim();
        if (conversation == null || text.isEmpty()) return;
        conversation.sendMessage(new TIMMessage(text), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Toast.makeText(getContext(), desc, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(TIMMessage message) {
                input.setText("");
                show(message);
                if (activity != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            }
        });
    }

    private void show(TIMMessage message) {
        MessageInfo info = new MessageInfo(message);
        messageLayout.addMessage(info, info.isSelf() ? rightUrl : leftUrl);
        scroll.post(() -> scroll.fullScroll(FOCUS_DOWN));
    }
}

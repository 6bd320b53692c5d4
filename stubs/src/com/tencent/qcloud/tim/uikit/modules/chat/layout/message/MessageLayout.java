// Stand-in for TUIKit's MessageLayout (Tencent's chat UI kit, never published): the rows of a chat, the peer's on
// the left and the user's own on the right, each with its sender's avatar.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    private OnItemClickListener listener;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Adds a row at the end; avatarUrl is the sender's (empty: no picture). */
    public void addMessage(final MessageInfo info, String avatarUrl) {
        final LinearLayout row = new LinearLayout(getContext());
        row.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
        int pad = dp(8);
        row.setPadding(pad, pad, pad, pad);
        ImageView avatar = new ImageView(getContext());
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (avatarUrl != null && !avatarUrl.isEmpty()) Glide.with(getContext()).load(avatarUrl).into(avatar);
        TextView text = new TextView(getContext());
        text.setText(info.getExtra());
        text.setPadding(pad, 0, pad, 0);
        LayoutParams avatarParams = new LayoutParams(dp(40), dp(40));
        if (info.isSelf()) {
            row.addView(text);
            row.addView(avatar, avatarParams);
        } else {
            row.addView(avatar, avatarParams);
            row.addView(text);
        }
        avatar.setOnClickListener(v -> {
            if (listener != null) listener.onUserIconClick(v, indexOfChild(row), info);
        });
        text.setOnLongClickListener(v -> {
            if (listener != null) listener.onMessageLongClick(v, indexOfChild(row), info);
            return true;
        });
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

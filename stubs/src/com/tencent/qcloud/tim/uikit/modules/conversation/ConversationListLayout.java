// Stand-in for TUIKit's ConversationListLayout (Tencent's chat UI kit, never published): the logged-in user's
// conversations, one row each (peer nickname and last message), latest first, rebuilt when a message comes or goes.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationListLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo conversationInfo);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, int position, ConversationInfo conversationInfo);
    }

    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private final Runnable reload = () -> post(this::load);

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConversationListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TIMManager.getInstance().addMessageListener(reload);
    }

    @Override
    protected void onDetachedFromWindow() {
        TIMManager.getInstance().removeMessageListener(reload);
        super.onDetachedFromWindow();
    }

    /** Rebuilds the rows from the IM's conversation list. */
    void load() {
        removeAllViews();
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            final ConversationInfo info = new ConversationInfo(conversation.getPeer());
            final TextView row = new TextView(getContext());
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
            row.setText(nickName(info.getId()) + "\n" + conversation.getLastMsg().getText());
            row.setOnClickListener(v -> {
                if (clickListener != null) clickListener.onItemClick(v, indexOfChild(row), info);
            });
            row.setOnLongClickListener(v -> {
                if (longClickListener != null) longClickListener.OnItemLongClick(v, indexOfChild(row), info);
                return true;
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private static String nickName(final String id) {
        final String[] nick = {id};
        TIMFriendshipManager.getInstance().getUsersProfile(Collections.singletonList(id), false,
                new TIMValueCallBack<List<TIMUserProfile>>() {
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess(List<TIMUserProfile> profiles) {
                        String name = profiles.get(0).getNickName();
                        if (!name.isEmpty()) nick[0] = name;
                    }
                });
        return nick[0];
    }
}

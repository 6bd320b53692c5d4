// Stand-in for TUIKit's ConversationLayout (Tencent's chat UI kit, never published): a title bar over the
// conversation list of the in-process IM, reloaded each time the screen shows again.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ConversationLayout extends LinearLayout {
    private final TextView titleBar;
    private ConversationListLayout list;

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConversationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        titleBar = new TextView(context);
        titleBar.setText("会话");
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTitleBar() {
        return titleBar;
    }

    /** Builds the list and fills it. */
    public void initDefault() {
        if (list == null) {
            ScrollView scroll = new ScrollView(getContext());
            list = new ConversationListLayout(getContext());
            scroll.addView(list);
            addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        list.load();
    }

    public ConversationListLayout getConversationList() {
        return list;
    }

    /** Takes the row at position off the list (the conversation itself is deleted through TIMManagerExt). */
    public void removeConversationInfo(int position) {
        if (list != null && position >= 0 && position < list.getChildCount()) list.removeViewAt(position);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE && list != null) list.load();
    }
}

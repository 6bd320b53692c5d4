// Stand-in for TUIKit's ConversationInfo (Tencent's chat UI kit, never published): one row of a ConversationListLayout.
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

public class ConversationInfo {
    private final String id;

    public ConversationInfo(String id) {
        this.id = id;
    }

    /** The peer's identifier. */
    public String getId() {
        return id;
    }

    /** The in-process IM has one-to-one conversations only. */
    public boolean isGroup() {
        return false;
    }
}

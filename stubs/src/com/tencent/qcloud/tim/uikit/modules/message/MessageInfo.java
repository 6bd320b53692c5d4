// Stand-in for TUIKit's MessageInfo (Tencent's chat UI kit, never published): one message a MessageLayout shows.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMMessage;

public class MessageInfo {
    private final TIMMessage message;

    public MessageInfo(TIMMessage message) {
        this.message = message;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    /** The message text. */
    public String getExtra() {
        return message.getText();
    }
}

// Stand-in for the Tencent IM SDK's TIMMessage: a text message in the in-process IM.
package com.tencent.imsdk;

public class TIMMessage {
    private final String text;
    private String sender;
    private long timestamp;

    public TIMMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** Seconds, as the SDK gives them. */
    public long timestamp() {
        return timestamp;
    }

    /** Sent by the user logged in now. */
    public boolean isSelf() {
        return sender != null && sender.equals(TIMManager.getInstance().getLoginUser());
    }

    void sent(String sender) {
        this.sender = sender;
        this.timestamp = System.currentTimeMillis() / 1000;
    }
}

// Stand-in for the Tencent IM SDK's TIMConversation: one user's message list with one peer, kept in this process.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final String owner;
    private final String peer;
    final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(String owner, String peer) {
        this.owner = owner;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    /** The messages, oldest first. */
    public List<TIMMessage> getLocalMessages() {
        synchronized (TIMManager.getInstance()) {
            return new ArrayList<>(messages);
        }
    }

    public TIMMessage getLastMsg() {
        synchronized (TIMManager.getInstance()) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** Keeps the message here and hands it to the peer's conversation, unless the peer has black-listed the sender. */
    public void sendMessage(TIMMessage message, TIMValueCallBack<TIMMessage> callback) {
        if (TIMFriendshipManager.getInstance().isBlackListed(peer, owner)) {
            callback.onError(20007, "the receiver has black-listed the sender");
            return;
        }
        TIMManager.getInstance().deliver(owner, peer, message);
        callback.onSuccess(message);
    }
}

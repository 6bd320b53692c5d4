// Stand-in for the Tencent IM SDK's TIMManager (the SDK needs Android native libraries and Tencent's cloud): the
// logged-in user and every user's conversations, held in this process.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    private final Map<String, Map<String, TIMConversation>> conversations = new LinkedHashMap<>();
    private final List<Runnable> messageListeners = new ArrayList<>();
    private String loginUser;

    public static TIMManager getInstance() {
        return instance;
    }

    /** Any non-empty identifier logs in (there is no cloud to check the signature against). */
    public void login(String identifier, String userSig, TIMCallBack callback) {
        if (identifier == null || identifier.isEmpty()) {
            callback.onError(6017, "empty identifier");
            return;
        }
        synchronized (this) {
            loginUser = identifier;
        }
        callback.onSuccess();
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    /** The logged-in user's conversation with peer, made when missing. */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        return conversation(loginUser, peer);
    }

    /** The logged-in user's conversations that hold messages, latest message first. */
    public synchronized List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        Map<String, TIMConversation> mine = conversations.get(loginUser);
        if (mine == null) return list;
        for (TIMConversation c : mine.values()) if (!c.messages.isEmpty()) list.add(c);
        Collections.sort(list, (a, b) -> Long.compare(b.getLastMsg().timestamp(), a.getLastMsg().timestamp()));
        return list;
    }

    public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        Map<String, TIMConversation> mine = conversations.get(loginUser);
        return mine != null && mine.remove(peer) != null;
    }

    /** Told after each message sent or received (the conversation list shows it). */
    public synchronized void addMessageListener(Runnable listener) {
        messageListeners.add(listener);
    }

    public synchronized void removeMessageListener(Runnable listener) {
        messageListeners.remove(listener);
    }

    void deliver(String sender, String receiver, TIMMessage message) {
        List<Runnable> listeners;
        synchronized (this) {
            message.sent(sender);
            conversation(sender, receiver).messages.add(message);
            if (!receiver.equals(sender)) conversation(receiver, sender).messages.add(message);
            listeners = new ArrayList<>(messageListeners);
        }
        for (Runnable listener : listeners) listener.run();
    }

    private TIMConversation conversation(String owner, String peer) {
        Map<String, TIMConversation> map = conversations.get(owner);
        if (map == null) conversations.put(owner, map = new LinkedHashMap<>());
        TIMConversation c = map.get(peer);
        if (c == null) map.put(peer, c = new TIMConversation(owner, peer));
        return c;
    }
}

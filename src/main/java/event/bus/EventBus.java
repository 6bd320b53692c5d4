package event.bus;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import entities.NotifyUpdateEntity;
import view.CFragment;

/**
 * Sends a tag (and an object) to the living receivers of one class: fragments register
 * themselves while they exist, other listeners through register. Delivery runs on the main thread.
 */
public class EventBus {
    /**
     * Shared by every method; the methods that touch it are synchronized on the class.
     */
    private static final List<WeakReference<Object>> receivers = new ArrayList<>();
    /**
     * Bound to the main looper, so every delivery runs on the main thread whichever thread posts.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The receiver is a CFragment or a CFragment.NotifyUpdateListener; it is held weakly.
     */
    public static synchronized void register(Object receiver) {
        for (WeakReference<Object> ref : receivers) {
            // Compared by identity, so registering the same object twice keeps one entry.
            if (ref.get() == receiver) return;
        }
        receivers.add(new WeakReference<>(receiver));
    }

    public static synchronized void unregister(Object receiver) {
        // Walks backwards so removing index i does not shift entries that are still to be checked.
        for (int i = receivers.size() - 1; i >= 0; i--) {
            Object o = receivers.get(i).get();
            if (o == null || o == receiver) receivers.remove(i);
        }
    }

    public static void post(Class<?> target, String tag) {
        postDelayed(target, tag, null, 0);
    }

    public static void post(Class<?> target, String tag, Object obj) {
        postDelayed(target, tag, obj, 0);
    }

    public static void postDelayed(Class<?> target, String tag, Object obj, long delayMs) {
        final NotifyUpdateEntity entity = new NotifyUpdateEntity(tag, obj);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The lookup runs when the message runs, so a receiver registered during the delay
                // still gets it. Delivery goes over a copied list, so receivers may register or
                // unregister while it is delivering.
                for (Object receiver : receiversOf(target)) {
                    deliver(receiver, entity);
                }
            }
        }, delayMs);
    }

    /**
     * Sends to one receiver, after delayMs.
     */
    public static void postTo(final Object receiver, String tag, Object obj, long delayMs) {
        final NotifyUpdateEntity entity = new NotifyUpdateEntity(tag, obj);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deliver(receiver, entity);
            }
        }, delayMs);
    }

    private static synchronized List<Object> receiversOf(Class<?> target) {
        List<Object> list = new ArrayList<>();
        for (int i = receivers.size() - 1; i >= 0; i--) {
            Object o = receivers.get(i).get();
            if (o == null) {
                receivers.remove(i);
            } else if (o.getClass() == target) {
                // Inserting at the front while walking backwards keeps the list in registration
                // order.
                list.add(0, o);
            }
        }
        return list;
    }

    private static void deliver(Object receiver, NotifyUpdateEntity entity) {
        // A receiver of any other type is passed over without error.
        if (receiver instanceof CFragment) {
            ((CFragment) receiver).dispatchNotifyUpdate(entity);
        } else if (receiver instanceof CFragment.NotifyUpdateListener) {
            ((CFragment.NotifyUpdateListener) receiver).onNotifyUpdate(entity);
        }
    }
}

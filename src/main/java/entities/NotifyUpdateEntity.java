package entities;

/**
 * One notification sent through event.bus.EventBus: a tag and an optional object, received in
 * CFragment.onNotifyUpdate.
 */
public class NotifyUpdateEntity {
    public String notifyTag;
    public Object obj;

    public NotifyUpdateEntity(String notifyTag, Object obj) {
        this.notifyTag = notifyTag;
        this.obj = obj;
    }

    public String getNotifyTag() {
        return notifyTag;
    }

    public Object getObj() {
        return obj;
    }
}

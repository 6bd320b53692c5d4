/*
 * A tree node that holds a string key and value, a mutable list of children, a selection flag and
 * a payload object of any type. The no-arg constructor starts the node with an empty key and a
 * default value string taken from app resources.
 */
package obj;

import app.host.TreeNode;

import com.belmero.clibrary.R;

import java.util.ArrayList;
import java.util.List;

public class KeyValueNode implements TreeNode {
    /**
     * This is resolved once, when the class first loads, through CApplication.appContext, so that
     * context must already be non-null by then.
     */
    public static final String DEFAULT_VALUE = CApplication.appContext.getString(R.string.str_default_empty);
    private String key;
    private String value;
    private List<TreeNode> children = new ArrayList<>();
    private boolean selected = false;
    private Object payload;

    public KeyValueNode() {
        this("", DEFAULT_VALUE);
    }

    public KeyValueNode(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public Object getPayload() {
        return payload;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Takes an Object but casts it, so a non-String argument throws ClassCastException.
     */
    public void setKey(Object key) {
        this.key = (String) key;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setValue(Object value) {
        this.value = (String) value;
    }

    @Override
    public List getChildren() {
        return children;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}

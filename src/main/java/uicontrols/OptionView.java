package uicontrols;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obj.CRecyclerAdapter;
import obj.KeyValueNode;

import view.CRecyclerView;

/**
 * Options to pick from, one cell (convertViewId) per node, laid out as a grid. A tap toggles the
 * node's selection; maxLimit caps how many are selected, and with a cap of 1 a tap moves the
 * selection.
 */
public class OptionView extends CRecyclerView {

    /**
     * Fills an option's cell; without it a TextView cell shows the node's value.
     */
    public interface ContentViewListener {
        void setData(int position, obj.ViewHolder holder, KeyValueNode node);
    }

    public interface ItemClickListener {
        void onItemClick(int position, KeyValueNode node);
    }

    private final List<KeyValueNode> nodes = new ArrayList<>();
    private CRecyclerAdapter<KeyValueNode> adapter;
    private ContentViewListener contentViewListener;
    private ItemClickListener itemClickListener;

    public OptionView(Context context) {
        super(context);
    }

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContentViewListener(ContentViewListener contentViewListener) {
        this.contentViewListener = contentViewListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void addNode(KeyValueNode node) {
        nodes.add(node);
        getOptionAdapter().add(node);
    }

    public void removeNode(KeyValueNode node) {
        nodes.remove(node);
        getOptionAdapter().remove(node);
    }

    public void notifyDataSetChanged() {
        getOptionAdapter().notifyDataSetChanged();
    }

    /**
     * Selects the nodes whose key or value is one of the comma separated values, and clears the
     * rest. Null or empty clears all.
     */
    public void setSelectValue(String value) {
        List<String> values = TextUtils.isEmpty(value) ? new ArrayList<String>() : Arrays.asList(value.split(","));
        for (KeyValueNode node : nodes) {
            node.setSelected(values.contains(node.getKey()) || values.contains(node.getValue()));
        }
        notifyDataSetChanged();
    }

    /**
     * The selected nodes in display order.
     */
    public List<KeyValueNode> getSelectedOption() {
        List<KeyValueNode> selected = new ArrayList<>();
        for (KeyValueNode node : nodes) {
            if (node.isSelected()) {
                selected.add(node);
            }
        }
        return selected;
    }

    private void toggle(KeyValueNode node) {
        if (node.isSelected()) {
            node.setSelected(false);
        } else if (maxLimit == 1) {
            for (KeyValueNode other : nodes) {
                other.setSelected(other == node);
            }
        } else if (getSelectedOption().size() < maxLimit) {
            node.setSelected(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Made on first use, so a convertViewId set after construction (OptionBinder) is the one
     * inflated.
     */
    private CRecyclerAdapter<KeyValueNode> getOptionAdapter() {
        if (adapter == null) {
            adapter = new CRecyclerAdapter<KeyValueNode>(getContext(), convertViewId) {
                @Override
                public void setData(final int position, obj.ViewHolder holder) {
                    final KeyValueNode node = getItem(position);
                    holder.itemView.setSelected(node.isSelected());
                    if (contentViewListener != null) {
                        contentViewListener.setData(position, holder, node);
                    } else if (holder.itemView instanceof TextView) {
                        ((TextView) holder.itemView).setText(node.getValue());
                    }
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggle(node);
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(position, node);
                            }
                        }
                    });
                }
            };
            setAdapter(adapter);
        }
        return adapter;
    }
}

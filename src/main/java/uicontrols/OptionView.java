/*
 * Shows a list of KeyValueNode options in rows inflated from convertViewId, through an adapter
 * that OptionView sets in its constructor. Each node carries its own selected flag. A tap goes
 * through toggle, which keeps the count of selected nodes within maxLimit, and then reports the
 * node and its index. setSelectValue and getSelectedOption set and read those flags. convertViewId
 * and maxLimit are inherited, since neither field is declared in OptionView.
 */
package uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obj.KeyValueNode;
import view.CRecyclerView;

/**
 * A grid of options (KeyValueNode) shown in rows of convertViewId. A tap toggles an option; with
 * cmaxLimit 1 a tap picks one option instead.
 */
public class OptionView extends CRecyclerView {
    /**
     * Backs the adapter and holds the selection, since each node keeps its own flag.
     */
    private final List<KeyValueNode> nodes = new ArrayList<>();
    private ContentViewListener contentViewListener;
    private ItemClickListener itemClickListener;

    public interface ContentViewListener {
        void setData(int position, obj.ViewHolder holder, KeyValueNode node);
    }

    public interface ItemClickListener {
        void onItemClick(int index, KeyValueNode node);
    }

    public OptionView(Context context) {
        super(context);
        // Setting the adapter in each constructor keeps getAdapter non-null for addOption and the
        // other notify calls.
        setAdapter(new OptionAdapter());
    }

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new OptionAdapter());
    }

    public void setContentViewListener(ContentViewListener contentViewListener) {
        this.contentViewListener = contentViewListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void addOption(KeyValueNode node) {
        nodes.add(node);
        getAdapter().notifyItemInserted(nodes.size() - 1);
    }

    public void removeNode(KeyValueNode node) {
        int index = nodes.indexOf(node);
        // A node not found by indexOf is ignored, so removing one twice does nothing.
        if (index < 0) return;
        nodes.remove(index);
        getAdapter().notifyItemRemoved(index);
    }

    public void notifyDataSetChanged() {
        getAdapter().notifyDataSetChanged();
    }

    /** Selects the options whose key or value is in the comma separated list, and no others. */
    public void setSelectValue(String values) {
        // Split without trimming, so "a, b" matches " b" and not "b"; a null clears every option.
        List<String> selected = values == null ? new ArrayList<String>() : Arrays.asList(values.split(","));
        for (KeyValueNode node : nodes) {
            node.setSelected(selected.contains(node.getKey()) || selected.contains(node.getValue()));
        }
        notifyDataSetChanged();
    }

    public List<KeyValueNode> getSelectedOption() {
        List<KeyValueNode> list = new ArrayList<>();
        for (KeyValueNode node : nodes) {
            if (node.isSelected()) list.add(node);
        }
        return list;
    }

    private void toggle(KeyValueNode node) {
        // With maxLimit 1, tapping an unselected option clears all others first, so one stays
        // chosen; tapping the chosen one deselects it.
        if (!node.isSelected() && maxLimit == 1) {
            for (KeyValueNode other : nodes) other.setSelected(false);
        } else if (!node.isSelected() && getSelectedOption().size() >= maxLimit) {
            return;
        }
        node.setSelected(!node.isSelected());
        notifyDataSetChanged();
    }

    private class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(getContext()).inflate(convertViewId, parent, false);
            // The obj.ViewHolder rides in the row's tag, so onBindViewHolder can hand it to the
            // content listener.
            row.setTag(new obj.ViewHolder(row));
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final KeyValueNode node = nodes.get(position);
            final View row = holder.itemView;
            // Mirrors the node's flag on the row, so a selector drawable on the row can show the
            // state.
            row.setSelected(node.isSelected());
            if (contentViewListener != null) {
                contentViewListener.setData(position, (obj.ViewHolder) row.getTag(), node);
            } else if (row instanceof TextView) {
                ((TextView) row).setText(node.getValue());
            }
            // Set again on every bind, so a reused row acts on the node it now shows.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(node);
                    // The index is looked up at tap time rather than taken from position, since
                    // later inserts or removals shift it. The listener runs even when toggle
                    // ignored the tap.
                    if (itemClickListener != null) itemClickListener.onItemClick(nodes.indexOf(node), node);
                }
            });
        }

        @Override
        public int getItemCount() {
            return nodes.size();
        }
    }
}

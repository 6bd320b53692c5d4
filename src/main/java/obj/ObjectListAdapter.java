/*
 * A list-backed BaseAdapter that subclasses complete with two hooks. getView inflates the row
 * layout only when no recycled view is passed in; it then scales the row, tags it with a new
 * ViewHolder and calls initConvertView once for that row. setData runs on every call, for new and
 * recycled rows alike. Only replace calls notifyDataSetChanged; after the other list changes the
 * caller must notify.
 */
package obj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import utils.ViewUtil;

public abstract class ObjectListAdapter<T> extends BaseAdapter {

    public interface RowHandler {
        boolean handle(int position, View convertView, ViewGroup parent, ViewHolder holder);
    }

    private Context context;

    private int convertViewId;
    protected List<T> list = new ArrayList<>();

    public ObjectListAdapter(Context context, int convertViewId) {
        this.context = context;
        this.convertViewId = convertViewId;
    }

    public void add(int index, T object) {
        list.add(index, object);
    }

    public void add(T object) {
        list.add(object);
    }

    public void add(List<T> objectList) {
        list.addAll(list.size(), objectList);
    }

    public void clear() {
        list.clear();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift whenever items are added or removed.
        return position;
    }

    public List<T> getList() {
        return list;
    }

    public abstract void initConvertView(View convertView, ViewGroup parent, ViewHolder holder);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null root, the row's own layout_ attributes are not turned into layout params
            // here.
            convertView = LayoutInflater.from(context).inflate(convertViewId, null);
            ViewUtil.scaleView(convertView);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            initConvertView(convertView, parent, holder);
        } else {
            // A recycled row reuses the holder stored in its tag, and initConvertView is not
            // called again.
            holder = (ViewHolder) convertView.getTag();
        }

        setData(position, convertView, parent, holder);
        return convertView;
    }

    public int indexOf(T object) {
        return list.indexOf(object);
    }

    public void remove(int index) {
        list.remove(index);
    }

    public void remove(T object) {
        list.remove(object);
    }


    public void replace(int index, T object) {
        list.remove(index);
        list.add(index, object);
        notifyDataSetChanged();
    }

    public void replace(T object) {
        // Looks the object up by equals. If it is not in the list, indexOf gives -1 and remove
        // throws IndexOutOfBoundsException.
        int index = indexOf(object);
        list.remove(index);
        list.add(index, object);
        notifyDataSetChanged();
    }


    public abstract void setData(int position, View convertView, ViewGroup parent, ViewHolder holder);

    /**
     * Keeps the given list itself, without copying it, and doesn't notify.
     */
    public void setList(List<T> list) {
        this.list = list;
    }
}

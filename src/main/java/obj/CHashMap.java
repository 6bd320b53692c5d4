/*
 * HashMap with index-based helpers. getAt, loop and toList walk keySet in the map's own iteration
 * order, while sort and loopSort order entries by the string form of their keys.
 */
package obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CHashMap<K, V> extends HashMap<K, V> {

	public CHashMap() {
		super();
	}

	public CHashMap(int capacity) {
		super(capacity);
	}

	public CHashMap(int capacity, float loadFactor) {
		super(capacity, loadFactor);
	}

	public CHashMap(Map<? extends K, ? extends V> map) {
		super(map);
	}

	/**
	 * Counts position down while walking the keys. For a map of 3 entries, position 3 fails the
	 * bound check and returns null; any negative position also returns null, since the count never
	 * reaches 0.
	 */
	public V getAt(int position) {
		if (position <= keySet().size() - 1) {
			for (K key : keySet()) {
				if (position == 0) {
					return get(key);
				}
				position--;
			}

		}

		return null;
	}

	public interface IndexedAction {
		void accept(int index, Object key, Object value);
	}

	/**
	 * 遍历执行相应的操作，index从0开始
	 * 
	 * @param action
	 */
	public void loop(IndexedAction action) {
		int index = 0;
		for (K key : keySet()) {
			action.accept(index++, key, get(key));
		}
	}

	/**
	 * 遍历执行相应的操作，index从0开始
	 * 
	 * @param action
	 */
	public void loopSort(IndexedAction action) {
		int index = 0;
		for (Entry entry : (List<Entry>) sort()) {
			action.accept(index++, entry.getKey(), entry.getValue());
		}
	}

	/**
	 * 排序
	 * 
	 * @return
	 */
	public List sort() {
		List<Entry<K, V>> list = new ArrayList<>(entrySet());
		//升序
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				Entry<K, V> onjA = (Entry<K, V>) o1;
				Entry<K, V> onjB = (Entry<K, V>) o2;
				// Keys compare as strings, so 10 sorts before 9; a null key throws
				// NullPointerException.
				return onjA.getKey().toString().compareTo(onjB.getKey().toString());
			}
		});
		return list;
	}

	/**
	 * 获取所有的Value集合
	 * 
	 * @return
	 */
	public List<V> toList() {
		List<V> list = new ArrayList<>(size());
		for (K key : keySet()) {
			list.add(get(key));
		}
		return list;
	}



}

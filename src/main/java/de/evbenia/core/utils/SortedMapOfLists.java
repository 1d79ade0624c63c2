package de.evbenia.core.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map of lists whose keys keep an order of their own: new keys are added at the end and may be moved.
 *
 * @param <K> the key type
 * @param <V> the element type of the lists
 */
public class SortedMapOfLists<K, V> {

	private final List<K> keys = new ArrayList<>();

	private final Map<K, List<V>> lists = new HashMap<>();

	/**
	 * @return the list of the key, created empty (and the key added at the end) when missing; for a null key an empty list
	 *         that the map does not keep
	 */
	public List<V> getList(final K key) {
		if (key == null) {
			return new ArrayList<>();
		}
		List<V> list = lists.get(key);
		if (list == null) {
			list = new ArrayList<>();
			lists.put(key, list);
			keys.add(key);
		}
		return list;
	}

	/**
	 * @return the list of the key, or null when missing
	 */
	public List<V> getElements(final K key) {
		return lists.get(key);
	}

	/**
	 * @return whether the key has a list with elements
	 */
	public boolean hasElements(final K key) {
		List<V> list = lists.get(key);
		return list != null && !list.isEmpty();
	}

	/**
	 * @return the elements of all lists, in the order of the keys
	 */
	public Set<V> getAllElements() {
		Set<V> all = new LinkedHashSet<>();
		for (K key : keys) {
			all.addAll(lists.get(key));
		}
		return all;
	}

	/**
	 * @return the list holding the element, or null
	 */
	public List<V> getContainingList(final V element) {
		Object key = getContainingListKey(element);
		return key == null ? null : lists.get(key);
	}

	/**
	 * @return the key of the list holding the element, or null
	 */
	public Object getContainingListKey(final V element) {
		for (K key : keys) {
			if (lists.get(key).contains(element)) {
				return key;
			}
		}
		return null;
	}

	public void remove(final K key) {
		keys.remove(key);
		lists.remove(key);
	}

	/**
	 * Removes the keys whose lists are empty.
	 */
	public void removeEmptyLists() {
		Iterator<K> it = keys.iterator();
		while (it.hasNext()) {
			K key = it.next();
			if (lists.get(key).isEmpty()) {
				it.remove();
				lists.remove(key);
			}
		}
	}

	public void clear() {
		keys.clear();
		lists.clear();
	}

	public boolean isEmpty() {
		return keys.isEmpty();
	}

	/**
	 * @return the number of keys
	 */
	public int size() {
		return keys.size();
	}

	public boolean containsKey(final K key) {
		return lists.containsKey(key);
	}

	/**
	 * @return the position of the key, or -1 when missing
	 */
	public int indexOfKey(final K key) {
		return keys.indexOf(key);
	}

	/**
	 * @return the keys in their order
	 */
	public Object[] keyList() {
		return keys.toArray();
	}

	/**
	 * Moves the key to the index, clamped to the last position.
	 */
	public void moveKey(final K key, final int index) {
		if (keys.remove(key)) {
			keys.add(Math.max(0, Math.min(index, keys.size())), key);
		}
	}

	/**
	 * Gives the list of the old key to the new key, at the same position.
	 */
	public void replaceKey(final K oldKey, final K newKey) {
		int index = keys.indexOf(oldKey);
		if (index >= 0) {
			keys.set(index, newKey);
			lists.put(newKey, lists.remove(oldKey));
		}
	}
}

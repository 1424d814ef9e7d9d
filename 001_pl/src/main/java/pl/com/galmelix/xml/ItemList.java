/*
 * Base for nodes that keep an ordered, growable list of items; setItems swaps in the caller's list
 * object, so later add calls go into that list.
 */
package pl.com.galmelix.xml;

import java.util.ArrayList;

public abstract class ItemList<T> extends NodeBase {
	protected ArrayList<T> items = new ArrayList<T>();

	protected ItemList(T item) {
		super();
	}

	public ArrayList<T> getItems() {
		return items;
	}

	public void setItems(ArrayList<T> items) {
		this.items = items;
	}

	public void add(T item) {
		this.items.add(item);
	}

	public int size() {
		return this.items.size();
	}
}

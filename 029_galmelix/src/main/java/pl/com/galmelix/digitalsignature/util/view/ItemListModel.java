/*
 * List model that reads directly from the List passed in, not from DefaultListModel's own storage.
 * Size, element lookup and clear all act on that list, so clear also empties the caller's list. A
 * null list makes getSize throw.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.util.List;

import javax.swing.DefaultListModel;

class ItemListModel extends DefaultListModel {

	private static final long serialVersionUID = 1L;

	private List items = null;

	final ListViewer owner;

	/**
	 * Konstruktor
	 *
	 * @param _parent
	 * @param list
	 */
	public ItemListModel(ListViewer _parent, List list) {
		super();
		owner = _parent;

		items = list;
	}

	public int getSize() {
		return items.size();
	}

	public Object getElementAt(int index) {
		return items.get(index);
	}

	public void clear() {
		items.clear();
	}
}

package pl.com.galmelix.xml;

import java.util.ArrayList;

/**
 * A list element of the XML model: the entries of one child type, in document order.
 */
public class Detail<T> extends NodeHolder {

	protected final T prototype;

	protected ArrayList<T> elements = new ArrayList<T>();

	public Detail(T prototype) {
		this.prototype = prototype;
	}

	public void add(T element) {
		// Appends at the end, keeping document order. Duplicates and null are kept.
		elements.add(element);
	}
}

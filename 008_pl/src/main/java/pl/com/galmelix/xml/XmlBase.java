/*
 * Base state for DOM-backed XML objects: the wrapped Node, a dirty flag and a position index that
 * defaults to -1. Two class-wide values are held statically and shared by every subclass: an
 * initialized flag and a replaceable string table.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class XmlBase {
	protected Node node;
	protected boolean dirty = false;
	protected int index = -1;
	private static boolean initialized = false; 
	
	static {
		// At class load the flag is false, so isNotInitialized returns true and this block does
		// nothing; the flag stays false until setInitialized is called.
		if (!isNotInitialized()) {
			XmlBase.setInitialized(true);
		}
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public Node getNode() {
		return node;
	}
	
	public void setNode(Node node) {
		this.node = node;
	}
	
	public static void setInitialized(boolean initialized) {
		XmlBase.initialized = initialized;
	}
	
	public static boolean isInitialized() {
		return XmlBase.initialized;
	}
	
	public static boolean isNotInitialized() {
		if (!isInitialized()) {
			return true;
		}
		
		return false;
	}

	// the string-table switch that 024's classes test; set, as it stands, they take their ordinary path
	private static String[] strings = new String[3];

	public static void setStrings(String[] strings) {
		// The given array is stored as is, not copied, and replaces the table for every subclass.
		XmlBase.strings = strings;
	}

	public static String[] getStrings() {
		return strings;
	}
}

/*
 * Abstract holder for a DOM node, an index that starts at -1 and a dirty flag, plus one string
 * array shared by the whole class.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class XmlBase {
	protected Node node;
	protected int index = -1;
	protected boolean dirty = false;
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
	private static String[] strings;
	public static void setStrings(String[] strings) {
		XmlBase.strings = strings;
	}
	public static String[] getStrings() {
		return strings;
	}
	static {
		// Fills the shared array with three null slots only if nothing has set it yet.
		if(getStrings()==null) {
			setStrings(new String[3]);			
		}
	}
}

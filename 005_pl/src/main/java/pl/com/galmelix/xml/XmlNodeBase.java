/*
 * Base state for parsed XML wrappers: the DOM node, a validity flag, an index that stays -1 until
 * set, and a source name shared by every subclass.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

abstract public class XmlNodeBase {

	static private String sourceName;

	static {
		if (getSourceName() == null) {
			setSourceName("");
		}
	}

        protected Node node;

	protected boolean valid = false;
        protected int index = -1;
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
        
    public static void setSourceName(String name) {
        sourceName = name;
    }

    public static String getSourceName() {
        return sourceName;
    }

}

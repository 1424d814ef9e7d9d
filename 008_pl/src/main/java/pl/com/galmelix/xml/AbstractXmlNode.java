/*
 * Holds a DOM node with an index and a closed flag for subclasses, plus one static string that
 * DomSerializer and XmlWriter check: while it is null they write normally, and once set they skip
 * most output.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class AbstractXmlNode {
    protected boolean closed = false;
    protected Node node;
    /**
     * Stays -1 until setIndex assigns a position.
     */
    protected int index = -1;
    private static String sharedValue;
    
    static {
    	if (AbstractXmlNode.getSharedValue()!=null){
    		AbstractXmlNode.setSharedValue("");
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

	public static void setSharedValue(String aSharedValue) {
		AbstractXmlNode.sharedValue = aSharedValue;
	}

	public static String getSharedValue() {
		return sharedValue;
	}
}

/*
 * Holds the DOM node an XML wrapper stands for and that node's integer index, which start as null
 * and -1, plus a dirty flag for subclasses. A NodeBase pool array and a base URI string are
 * static, so every subclass shares them through the static accessors. The static initializer fills
 * both only while they are still null.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class AbstractXmlNode
{
    protected boolean dirty = false;

    public int getIndex () {
        return index;
    }

    public void setIndex (int index) {
        this.index = index;
    }

    public Node getNode () {
        return node;
    }
    public void setNode (Node node) {
        this.node = node;
    }

    public static void setPool(NodeBase[] pool) {
        AbstractXmlNode.pool = pool;
    }

    public static NodeBase[] getPool() {
        return pool;
    }

    public static void setBaseUri(String baseUri) {
        AbstractXmlNode.baseUri = baseUri;
    }

    public static String getBaseUri() {
        return baseUri;
    }

    public AbstractXmlNode() {
        node = null;
        index = -1;
        dirty = false;
    }

    protected Node node;
    protected int index;
    private static NodeBase[] pool;
    private static String baseUri;
    
    static {
        // Class initialization runs once, and the fields have no initializer, so these checks
        // always see null here and install a two-slot pool and a default base URI.
        if (getPool() == null) {
            setPool (new NodeBase[2]);
        }
        if (getBaseUri() == null) {
            setBaseUri("");
        }
    }    
}

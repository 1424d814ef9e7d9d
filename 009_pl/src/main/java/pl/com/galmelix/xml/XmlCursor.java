package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class XmlCursor {

    protected Node node;
    protected int index = -1;
    protected boolean dirty = false;

    private static AbstractXmlNode[] pool;

    static {
        if (getPool() == null) {
            setPool(new AbstractXmlNode[3]);
        }
    }

    /**
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * @param index the index to set
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * @return the node
     */
    public Node getNode() {
        return node;
    }

    /**
     * @param node the node to set
     */
    public void setNode(Node node) {
        this.node = node;
    }

    /**
     * @param pool the pool to set
     */
    public static void setPool(AbstractXmlNode[] pool) {
        XmlCursor.pool = pool;
    }

    /**
     * @return the pool
     */
    public static AbstractXmlNode[] getPool() {
        return pool;
    }
}

package pl.com.galmelix.xml;

import org.w3c.dom.Node;

/**
 * Classe abstraite d'un noeud du XML
 * @see XmlElement
 */
public abstract class AbstractXmlNode {

    /** Base d'URI */
    private static String baseUri;

    /** Le noeud XML */
    protected Node node;

    /** L'index du noeud */
    protected int index = -1;

    /** Indicateur de validit√© */
    protected boolean valid = false;

    // Initialisation de la base d'URI.

    static {
        if (getBaseUri() == null)
            setBaseUri("");
    }

    /**
     * Accessseur de l'attribut <code>index</code>.
     * @return l'index du noeud.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Mutateur de l'attribut <code>index</code>.
     * @param index le nouvel index du noeud.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Accesseur de l'attribut <code>node</code>.
     * @return le noeud.
     */
    public Node getNode() {
        return node;
    }

    /**
     * Mutateur de l'attribut <code>node</code>.
     * @param node le nouveau noeud.
     */
    public void setNode(Node node) {
        this.node = node;
    }

    /**
     * Mutateur de la base d'URI.
     * @param baseUri la nouvelle base d'URI.
     */
    public static void setBaseUri(String baseUri) {
        AbstractXmlNode.baseUri = baseUri;
    }

    /**
     * Accesseur de la base d'URI.
     * @return la base d'URI.
     */
    public static String getBaseUri() {
        return AbstractXmlNode.baseUri;
    }

}

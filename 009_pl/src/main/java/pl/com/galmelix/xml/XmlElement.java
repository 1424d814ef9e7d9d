package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public class XmlElement extends AbstractXmlNode {

    /** Valeur de l'attribut du noeud */
    private String attribute = "";

    /** Valeur du texte contenu entre deux balises */
    private String text;

    /** Les chaines de la classe */
    private static final String[] STRINGS;

    // D√©chiffrement des chaines de la classe.
    static {
        String[] strings = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u001c';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 7) {
                    case 0: key = 102; break;
                    case 1: key = 126; break;
                    case 2: key = 80; break;
                    case 3: key = 68; break;
                    case 4: key = 80; break;
                    case 5: key = 105; break;
                    default: key = 54; break;
                }
                chars[j] = (char) (chars[j] ^ (80 ^ key));
            }
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            break;
        }
        STRINGS = strings;
    }


    /**
     * Accesseur de l'attribut <code>attribute</code>.
     * @return l'attribut du noeud.
     */
    public String getAttribute() {
        return attribute;
    }

    /**
     * Mutateur de l'attribut <code>attribute</code>.
     * @param attribute le nouvel attribut.
     */
    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    /**
     * Accesseur de l'attribut <code>text</code>.
     * @return le texte contenu dans les balises.
     */
    public String getText() {
        return text;
    }

    /**
     * Mutateur de l'attribut <code>text</code>.
     * @param text le nouveau texte.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Cr√©ation d'un objet de cette classe depuis un noeud.
     * @param node le noeud
     * @return le nouvel objet de cette classe
     * @throws Exception Une exception si quelque chose ne va pas.
     */
    public static XmlElement fromNode(Node node) throws Exception {
        if ( node.getLocalName() == null )
            throw new XmlException(STRINGS[0]);

        XmlElement result = new XmlElement();
        Node attNode = null;

        // On r√©cup√®re l'attribut
        attNode = node.getAttributes().getNamedItem(STRINGS[1]);

        // On r√©cup√®re la valeur entre les balises
        String nodeValue = node.getChildNodes().item(0).getNodeValue();
        result.setText(nodeValue);

        if (attNode != null)
            result.setAttribute( attNode.getNodeValue().toLowerCase() );

        return result;
    }


    // The obfuscator's switches that 002's files read under this name: unset, each caller's
    // ordinary path (as 002's xml.model2.Attribute holds its switch arrays set).
    public static boolean lineBreak;
    private static boolean token;
    private static int[] state;

    public static boolean token() { return token; }

    public static void register(boolean value) { token = value; }

    public static boolean isEnabled() { return false; }

    public static boolean isActive() { return false; }

    public static int[] getState() { return state; }

    public static void setState(int[] value) { state = value; }

    // The element's prefix and namespace URI, which 002's model.SignedEnvelope copies from the
    // envelope it wraps.
    private String prefix;
    private String namespaceUri;

    public String getPrefix() { return prefix; }

    public void setPrefix(String prefix) { this.prefix = prefix; }

    public String getNamespaceUri() { return namespaceUri; }

    public void setNamespaceUri(String namespaceUri) { this.namespaceUri = namespaceUri; }
}

/*
 * Parses one element kind from a DOM node, choosing by the shared registry in BinaryElement:
 * without it the key name comes from the element's first child text and a ChildElement is built
 * from an attribute value; with it the first child of a named attribute is read instead, the node
 * context is cleared and the key name stays empty. Names come from a five-entry table decoded in
 * two blocks with different keys.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class ElementWithAttributes extends BaseXmlProcessor {

    public static final String elementName;
    public static final String attributeName;
    private static final String[] names;
    static {
        // Three strings come from the first block (key 125) and two from the second (key 24),
        // filling indexes 0 to 4 in order.
        String[] decoded = new String[5];
        int count = 0;
        // two blocks of encoded strings, each later string preceded by its length
        String data = "";
        // The first chunk length is the char code of '\b', which is 8; the second block starts at
        // 12 ('\f').
        int chunk = '\b';
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + chunk), 125);
            if ((pos += chunk) >= data.length()) {
                break;
            }
            chunk = data.charAt(pos);
        }
        data = "";
        chunk = '\f';
        pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + chunk), 24);
            if ((pos += chunk) >= data.length()) {
                break;
            }
            chunk = data.charAt(pos);
        }
        names = decoded;
        elementName = names[0];
        attributeName = names[2];
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int n = 0;
        do {
            int mask;
            switch (n % 7) {
                case 0: mask = 120; break;
                case 1: mask = 53; break;
                case 2: mask = 122; break;
                case 3: mask = 94; break;
                case 4: mask = 101; break;
                case 5: mask = 34; break;
                default: mask = 119; break;
            }
            chars[n] = (char) (chars[n] ^ (key ^ mask));
            n++;
        } while (n < chars.length);
        return new String(chars).intern();
    }

    /**
     * Set only when the attribute looked up by names[3] is present and no registry exists.
     */
    protected ChildElement child;

    public static ElementWithAttributes fromNode(Node node, int nodeIndex) throws XmlException {
        final XmlNodeBase[] registry = BinaryElement.getRegistry();
        // Any other local name raises an XmlException whose message is names[4].
        if (node.getLocalName().equals((names[1]))) {
            ElementWithAttributes t = new ElementWithAttributes();
            t.setNode(node);
            t.setPosition(nodeIndex);
            NamedNodeMap attrs = node.getAttributes();
            Node n = attrs.getNamedItem(names[3]);
            Node root;
            // With a registry, root becomes the attribute node, so a missing attribute leaves root
            // null.
            if (registry != null) {
                root = n;
            } else {
                // The presence check uses names[3], while the child is built from the value of the
                // names[2] attribute.
                if (n != null)
                    t.setChild(ChildElement.fromString(attrs.getNamedItem(names[2]).getNodeValue()));
                root = node;
            }
            n = root.getChildNodes().item(0);
            if (registry == null) {
                if (n != null) {
                    // Unlike the sibling classes, a null node value is passed to passThrough as it
                    // is, without substituting "".
                    t.setKeyName(XmlSerializer.passThrough(n.getNodeValue()));
                    return t;
                }
            } else {
                XmlNodeBase.setContext("");
            }
            // Reached when a registry exists or the element has no first child.
            t.setKeyName("");
            return t;
        }
        throw new XmlException(names[4]);
    }
    @Override
    public String getKeyName() {
        return keyName;
    }
    @Override
    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

	public ChildElement getChild() {
		return child;
	}

	public void setChild(ChildElement child) {
		this.child = child;
	}
	}

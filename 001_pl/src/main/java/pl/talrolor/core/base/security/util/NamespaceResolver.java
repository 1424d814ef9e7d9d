/*
 * Answers namespace lookups for a DOM node from a map filled once at construction. The map takes
 * every attribute, on the node and on each ancestor element, whose prefix equals namespacePrefix,
 * keyed by the attribute's local name with its value as the URI. Lookups read only this map, so
 * later changes to the document are not seen.
 */
package pl.talrolor.core.base.security.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NamespaceResolver implements NamespaceContext {
    private static final String namespacePrefix;
    /**
     * A later put for the same local name replaces the earlier value.
     */
    private Map<String, String> bindings = new HashMap();

    public NamespaceResolver(Node node) {
        this.collectBindings(node);
    }

    @Override
    public String getNamespaceURI(String prefix) {
        return this.bindings.get(prefix);
    }

    @Override
    public String getPrefix(String namespaceURI) {
        // The map has no fixed order, so when several prefixes share one URI any of them may be
        // returned; null means no match.
        for (String tmpPrefix : this.bindings.keySet()) {
            String value = this.bindings.get(tmpPrefix);
            if (value.equals(namespaceURI)) {
                return tmpPrefix;
            }
        }

        return null;
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        return this.bindings.keySet().iterator();
    }

    /**
     * Recurses to the root before reading this node's attributes, so bindings on nearer elements
     * and on the node itself are stored last and override those declared higher up. Non-element
     * nodes such as the document contribute nothing.
     */
    private void collectBindings(Node node) {
        if (node.getParentNode() != null) {
            this.collectBindings(node.getParentNode());
        }

        if (node instanceof Element) {
            Element element = (Element)node;
            NamedNodeMap attrs = element.getAttributes();

            for (int i = 0; i < attrs.getLength(); ++i) {
                Attr attr = (Attr)attrs.item(i);
                if (namespacePrefix.equals(attr.getPrefix())) {
                    this.bindings.put(attr.getLocalName(), attr.getValue());
                }
            }

        }
    }

    static {
        // the prefix literal is stored XOR-encoded
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 51;
                    break;
                case 4:
                    key = 17;
                    break;
                case 5:
                    key = 32;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[index] = (char)(chars[index] ^ (65 ^ key));
            index++;
        } while (index < chars.length);
        namespacePrefix = new String(chars).intern();
    }
}

/*
 * Wraps an XPath expression as a filter that can be written out as XML, rebuilt from a parsed
 * element, and applied to a DOM tree by deleting nodes. The constructor compiles the query once
 * with a prefix-aware namespace context. Both build methods and both pruning methods then read
 * that compiled expression together with the inherited value field, which chooses the pruning
 * mode. Element, attribute and comparison strings come from a table that a static initializer
 * fills before any instance exists. Pruning edits the given tree in place and returns either the
 * same node or null.
 */
package pl.com.galmelix.xml.document;

import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.signature.PrefixNamespaceContext;

public class XPathFilter extends XmlCrypto {
    /**
     * Created in the constructor, so each instance gets its own factory and XPath object.
     */
    private XPathFactory factory = null;
    private XPath xpath = null;
    /**
     * Stays null when the query is null or only whitespace, so the prune methods need a non-blank
     * query to evaluate anything.
     */
    private XPathExpression expression = null;
    /**
     * Raw query text as given, untrimmed; it is both compiled and written back verbatim by build.
     */
    private String query = "";

    /**
     * Twenty-three strings filled by the static initializer and read by index everywhere below;
     * the same index always means the same string across methods.
     */
    private static final String[] constants;

    // Decodes the packed string table
    static {
        String[] decoded = new String[23];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first chunk; every later chunk length is read from the character that
        // follows the previous chunk, which the increment at the loop top then skips.
        int chunkLength = '!';
        int position = -1;
        int key = 24;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period seven over the chunk and is combined with the pass
                // key, so the same character decodes differently at different offsets.
                switch (index % 7) {
                    case 0:
                        mask = 64;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 43;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 52;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned so equal strings share one instance with other interned literals.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // Two passes: after the first string runs out, the loop restarts once on a second
            // string with its own first chunk length and key, appending to the same array; running
            // out a second time ends the loop.
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\t';
            position = -1;
            key = 7;
        }
        constants = decoded;
    }

    /**
     * Exposes the element name that fromNode expects, so callers can locate filter elements before
     * parsing them.
     */
    public static String getElementName() {
        return constants[4];
    }

    /**
     * Stores the query even when it is null; only a non-blank query is compiled, and compile
     * errors reach the caller unchanged.
     */
    public XPathFilter(String queryText) throws XPathExpressionException {
        TransformBase.getDefaultKey();
        this.query = queryText;
        try {
            if (this.factory == null) {
                this.factory = XPathFactory.newInstance();
            }
            this.xpath = this.factory.newXPath();
            queryText = this.query;
            if (queryText == null) {
                return;
            }
            queryText = this.query.trim();
            if (queryText.length() > 0) {
                // The namespace context must be set before compile, because prefixes in the query
                // are resolved when it is compiled.
                this.xpath.setNamespaceContext(new PrefixNamespaceContext());
                this.expression = this.xpath.compile(this.query);
            }
        } catch (XPathExpressionException e) {
            throw e;
        }
    }

    @Override
    public byte[] build(String name, String encoding) {
        TransformBase.getDefaultKey();
        XmlWriter writer = new XmlWriter(name, encoding);
        writer.writeIndented(Defaults.getPrefix() + constants[20]);
        if (this.value != null) {
            writer.writeAttribute(constants[1], this.value);
        }
        writer.writeBlankLine(this.active);
        if ((this.query != null) && (!this.value.equals(constants[13]))) {
            writer.writeIndented(Defaults.getPrefix() + constants[4]);
            writer.writeAttribute(constants[17], constants[0]);
            writer.writeBlankLine(this.active);
            writer.writeEscaped(this.query);
            writer.writeOpenTag(Defaults.getPrefix() + constants[4]);
        }
        writer.writeOpenTag(Defaults.getPrefix() + constants[20]);

        return writer.getOutput();
    }

    @Override
    public byte[] build(String prefix, String name, String encoding) {
        TransformBase.getDefaultKey();
        XmlWriter writer = new XmlWriter(name, encoding);
        writer.writeIndented(prefix + constants[21]);
        if (this.value != null) {
            writer.writeAttribute(constants[16], this.value);
        }
        writer.writeBlankLine(this.active);
        if ((this.query != null) && (!constants[12].equals(this.value))) {
            writer.writeIndented(Defaults.getPrefix() + constants[6]);
            writer.writeAttribute(constants[9], constants[5]);
            writer.writeBlankLine(this.active);
            writer.writeEscaped(this.query);
            writer.writeOpenTag(Defaults.getPrefix() + constants[4]);
        }
        writer.writeOpenTag(Defaults.getPrefix() + constants[20]);

        return writer.getOutput();
    }

    public static XmlCrypto fromNode(Node node) throws XmlException {
        // Only an element whose local name matches getElementName is accepted; its first child
        // node's value becomes the query, so the element must have at least one child.
        if (node.getLocalName().equals(constants[4])) {
            String text = node.getChildNodes().item(0).getNodeValue();
            try {
                return new XPathFilter(text);
            } catch (XPathExpressionException e) {
                // Compile failures are wrapped with a message prefix from the table, so callers
                // deal only with XmlException.
                throw new XmlException(constants[14] + e.getMessage());
            }
        }

        throw new XmlException(constants[2]);
    }

    /**
     * Like prune, but when an item is given it limits removal of one kind of child to those whose
     * id lies in the tail of sibling ids ending at the item's owner.
     */
    public Node pruneWith(Node node, Item item) throws XPathExpressionException, ParserConfigurationException {
        String ownerId = null;
        String childId = null;
        TransformBase.getDefaultKey();

        if (item != null) {
            // The owner is the grandparent of the item's node; its id attribute is read only when
            // a guard attribute is present.
            NamedNodeMap ownerAttributes = item.getNode().getParentNode().getParentNode().getAttributes();
            if (ownerAttributes.getNamedItem(constants[18]) != null) {
                ownerId = ownerAttributes.getNamedItem(constants[19]).getNodeValue();
            }
        }

        ArrayList<String> collectedIds = new ArrayList<>();

        // Collects ids from the last child backwards, stopping at the one that matches the owner id
        if ((node.getChildNodes() != null) && (node.getChildNodes().getLength() > 1)) {
            // Example: children with ids A, B, C and owner id B are visited C then B, giving [C,
            // B] before stopping; with no matching owner id, every id of that kind is collected.
            for (int i = node.getChildNodes().getLength() - 1; i >= 0; i--) {
                Node child = node.getChildNodes().item(i);

                if ((item != null) && (child.getLocalName() != null)
                        && (child.getLocalName().equalsIgnoreCase(constants[7]))) {
                    NamedNodeMap attributes = child.getAttributes();

                    if ((attributes != null) && (attributes.getNamedItem(constants[19]) != null)) {
                        childId = attributes.getNamedItem(constants[19]).getNodeValue();

                        if ((ownerId != null) && (ownerId.equalsIgnoreCase(childId))) {
                            collectedIds.add(childId);
                            break;
                        } else {
                            collectedIds.add(childId);
                        }
                    }
                }
            }
        }

        if ((this.value.equalsIgnoreCase(constants[13])) || (this.value.equalsIgnoreCase(constants[15]))) {
            if ((node.getChildNodes() != null) && (node.getChildNodes().getLength() > 1)) {
                // The loop runs from the last child down, so removing a child never shifts the
                // index of a child not yet visited.
                for (int i = node.getChildNodes().getLength() - 1; i >= 0; i--) {
                    Node child = node.getChildNodes().item(i);

                    String localName = child.getLocalName();
                    // Children of the id-checked kind are removed only when collected and when the
                    // boolean result's text matches a separate table entry; all other children use
                    // the usual comparison.
                    if ((localName != null) && (localName.equalsIgnoreCase(constants[10]))) {
                        NamedNodeMap attributes = child.getAttributes();
                        if ((attributes != null) && (attributes.getNamedItem(constants[19]) != null)) {
                            childId = attributes.getNamedItem(constants[19]).getNodeValue();
                        }

                        // Referencing children whose id was not collected are kept untouched
                        if (!collectedIds.contains(childId)) {
                            continue;
                        }
                        if (this.expression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(constants[8])) {
                            child.getParentNode().removeChild(child);
                        }
                    } else if (this.expression.evaluate(child, XPathConstants.BOOLEAN).toString()
                            .equals(constants[3])) {
                        child.getParentNode().removeChild(child);
                    }
                }
            } else {
                // With at most one child, the expression is evaluated on the node itself as a
                // string result and compared ignoring case; a match makes the method return null
                // instead of editing the tree.
                if (this.expression.evaluate(node).toString().equalsIgnoreCase(constants[3])) {
                    node = null;
                }
            }
        } else if ((this.value.equalsIgnoreCase(constants[11])) && (this.query.equalsIgnoreCase(constants[22]))) {
            if ((node.getChildNodes() != null) && (node.getChildNodes().getLength() > 1)) {
                for (int i = node.getChildNodes().getLength() - 1; i >= 0; i--) {
                    Node child = node.getChildNodes().item(i);

                    if (this.expression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(constants[3])) {
                        child.getParentNode().removeChild(child);
                    }
                }
            } else {
                if (this.expression.evaluate(node).toString().equalsIgnoreCase(constants[3])) {
                    node = null;
                }
            }
        } else {
            if ((node.getChildNodes() != null) && (node.getChildNodes().getLength() > 1)) {
                for (int i = node.getChildNodes().getLength() - 1; i >= 0; i--) {
                    Node child = node.getChildNodes().item(i);
                    // The third mode first recurses into any child with more than one child. Such
                    // a call takes the looping branch and returns that same child, so child is
                    // never null at the following evaluation.
                    if ((child.getChildNodes() != null) && (child.getChildNodes().getLength() > 1)) {
                        child = pruneWith(child, item);
                    }

                    if (this.expression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(constants[3])) {
                        child.getParentNode().removeChild(child);
                    }
                }
            } else {
                if (this.expression.evaluate(node).toString().equalsIgnoreCase(constants[3])) {
                    node = null;
                }
            }
        }

        return node;
    }

    /**
     * Applies the filter without the id limits of pruneWith; the first mode removes only direct
     * children, while the second prunes each deeper subtree before testing its root.
     */
    public Node prune(Node node) throws XPathExpressionException, ParserConfigurationException {
        TransformBase.getDefaultKey();

        // Unlike pruneWith, this mode test compares the value, not the query, with the last table
        // entry.
        if ((this.value.equalsIgnoreCase(constants[13])) || (this.value.equalsIgnoreCase(constants[22]))) {
            if ((node.getChildNodes() != null) && (node.getChildNodes().getLength() > 1)) {
                for (int i = node.getChildNodes().getLength() - 1; i >= 0; i--) {
                    Node child = node.getChildNodes().item(i);

                    if (this.expression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(constants[3])) {
                        child.getParentNode().removeChild(child);
                    }
                }
            } else {
                if (this.expression.evaluate(node).toString().equalsIgnoreCase(constants[3])) {
                    node = null;
                }
            }
        } else {
            if ((node.getChildNodes() != null) && (node.getChildNodes().getLength() > 1)) {
                for (int i = node.getChildNodes().getLength() - 1; i >= 0; i--) {
                    Node child = node.getChildNodes().item(i);

                    if ((child.getChildNodes() != null) && (child.getChildNodes().getLength() > 1)) {
                        child = prune(child);
                    }

                    if (this.expression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(constants[3])) {
                        child.getParentNode().removeChild(child);
                    }
                }
            } else {
                if (this.expression.evaluate(node).toString().equalsIgnoreCase(constants[3])) {
                    node = null;
                }
            }
        }
        // The caller must use the returned node, which is null when a node with at most one child
        // matched.
        return node;
    }
}

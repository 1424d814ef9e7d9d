/*
 * Holds one XPath expression and uses it both to write its own XML element and to strip child
 * nodes out of DOM trees. The constructor compiles the expression, the two sign methods write it
 * out and fromNode builds a filter back from such an element. filterNode and pruneNode walk a
 * node's children from last to first, evaluate the expression on each child as a boolean and
 * remove the children whose result matches a table entry. Which branch runs depends on
 * AbstractXmlEngine's default code and mode and on the inherited algorithmName compared against
 * entries of the static string table.
 */
package pl.com.galmelix.xml.engine;

import pl.com.galmelix.xml.signature.Defaults;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.PrefixNamespaceContext;
import pl.com.galmelix.xml.signature.Resource;
import pl.com.galmelix.xml.signature.Signer;

public class XPathNodeFilter extends Signer {

    /*
     *  Removes nodes which contain selected node with given XPath statement from the set.
     */

    private XPathFactory factory;
    /**
     * Created in the constructor; it gets a namespace context only when the expression text is
     * non-empty.
     */
    private XPath xPath;
    /**
     * Compiled form of expressionSource; it stays null when the text is empty, or when it is null
     * under a non-zero default code.
     */
    private XPathExpression expression;
    /**
     * Expression text as passed in, untrimmed; the sign methods write it and filterNode compares
     * it against a table entry.
     */
    private String expressionSource;
    /**
     * Filled once by the static initializer with 23 entries; every element name, attribute name
     * and comparison value in this class is read from it by index.
     */
    private static final String[] strings;

    static {
        // Decodes the string table: two blocks of length-prefixed chunks, each XOR-ed with its own salt
        String[] decoded = new String[23];
        int count = 0;
        String block = "";
        int blockLength = block.length();
        int chunkLength = '#';
        int salt = 14;
        // Starts at -1 because each pass pre-increments it, so the first chunk begins at 0 and
        // later chunks begin just after their length character.
        int pos = -1;
        boolean lastBlock = false;
        while (true) {
            pos++;
            char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key repeats every seven characters and is combined with the block's salt, so
                // the same position in two blocks is XOR-ed with different values.
                switch (index % 7) {
                    case 0:
                        key = 25;
                        break;
                    case 1:
                        key = 63;
                        break;
                    case 2:
                        key = 82;
                        break;
                    case 3:
                        key = 101;
                        break;
                    case 4:
                        key = 9;
                        break;
                    case 5:
                        key = 62;
                        break;
                    default:
                        key = 53;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ key));
                index++;
            } while (index < chars.length);
            // The count slot advances once per chunk, so chunks are stored in the order they
            // appear, first block before second.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // While the block has text left, the character at pos gives the length of the next
            // chunk.
            if (pos < blockLength) {
                chunkLength = block.charAt(pos);
            } else if (!lastBlock) {
                block = "";
                blockLength = block.length();
                chunkLength = '\t';
                salt = 47;
                pos = -1;
                lastBlock = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    /**
     * Returns a fixed table entry that names this filter type.
     */
    public static String getLabel() {
        return XPathNodeFilter.strings[17];
    }

    /**
     * With a non-zero default code, a null expression returns right after the XPath object is
     * made, leaving the compiled expression null, and the emptiness test uses the trimmed text.
     * The compile call still receives the untrimmed text, so for "  //a  " the check sees "//a"
     * but "  //a  " is compiled. With a zero default code there is no trim, so a single space
     * counts as non-empty.
     */
    public XPathNodeFilter(String expression) throws XPathExpressionException {
        int defaultCode = AbstractXmlEngine.getDefaultCode();
        factory = null;
        xPath = null;
        this.expression = null;
        expressionSource = "";
        expressionSource = expression;
        String source = expression;
        if (defaultCode != 0) {
            if (factory == null) {
                factory = XPathFactory.newInstance();
            }
        }
        xPath = factory.newXPath();
        if (defaultCode != 0) {
            if (expression == null) {
                return;
            }
            source = expression.trim();
        }
        if (source.length() > 0) {
            // The namespace context is set before compile so that prefixes in the expression
            // resolve when it is compiled.
            xPath.setNamespaceContext(new PrefixNamespaceContext());
            this.expression = xPath.compile(expression);
        }
    }

    /**
     * With mode zero it writes the algorithm attribute when one is set, calls writeBlankLine with
     * the inherited dirty flag and takes the expression text as the value to test. With a non-zero
     * mode that step is skipped and algorithmName is tested instead. A non-null tested value,
     * unless algorithmName equals table entry 6, adds an inner element holding the escaped
     * expression text. The result ends with writeOpenTag on the prefixed table entry 10.
     */
    @Override
    public byte[] sign(String eltName, String namespace) {
        XmlWriter xmlWriter = new XmlWriter(eltName, namespace);
        int mode = AbstractXmlEngine.getMode();
        xmlWriter.writeIndented((new StringBuilder()).append(Defaults.getPrefix()).append(XPathNodeFilter.strings[21]).toString());
        Boolean boolean1 = mode != 0;
        String nodeText;
        if (boolean1 == false) {
            if (algorithmName != null) {
                xmlWriter.writeAttribute(XPathNodeFilter.strings[16], algorithmName);
            }
            xmlWriter.writeBlankLine(dirty);
            if (mode != 0) {
                return xmlWriter.getOutput();
            }
            nodeText = expressionSource;
        } else {
            nodeText = algorithmName;
        }
        if (nodeText != null && !algorithmName.equals(XPathNodeFilter.strings[6])) {
            xmlWriter.writeIndented((new StringBuilder()).append(Defaults.getPrefix()).append(XPathNodeFilter.strings[20]).toString());
            xmlWriter.writeAttribute(XPathNodeFilter.strings[19], XPathNodeFilter.strings[15]);
            xmlWriter.writeBlankLine(dirty);
            xmlWriter.writeEscaped(expressionSource);
            xmlWriter.writeOpenTag((new StringBuilder()).append(Defaults.getPrefix()).append(XPathNodeFilter.strings[20]).toString());
        }
        xmlWriter.writeOpenTag((new StringBuilder()).append(Defaults.getPrefix()).append(XPathNodeFilter.strings[10]).toString());
        return xmlWriter.getOutput();
    }

    /**
     * Follows the same steps as the two-argument form, but builds the first element name from the
     * caller's indentLevel instead of the default prefix and uses other table entries for the
     * attribute names. The test at 174 calls equals on the table entry, so a null algorithmName
     * compares as not equal.
     */
    @Override
    public byte[] sign(String indentLevel, String eltName, String namespace) {
        XmlWriter xmlWriter = new XmlWriter(eltName, namespace);
        xmlWriter.writeIndented((new StringBuilder()).append(indentLevel).append(XPathNodeFilter.strings[10]).toString());
        Boolean boolean1 = AbstractXmlEngine.getMode() != 0;
        String nodeText;
        if (boolean1 == false) {
            if (algorithmName != null) {
                xmlWriter.writeAttribute(XPathNodeFilter.strings[1], algorithmName);
            }
            xmlWriter.writeBlankLine(dirty);
            if (boolean1 != false) {
                return xmlWriter.getOutput();
            }
            nodeText = expressionSource;
        } else {
            nodeText = algorithmName;
        }
        if (nodeText != null && !XPathNodeFilter.strings[6].equals(algorithmName)) {
            xmlWriter.writeIndented((new StringBuilder()).append(Defaults.getPrefix()).append(XPathNodeFilter.strings[20]).toString());
            xmlWriter.writeAttribute(XPathNodeFilter.strings[22], XPathNodeFilter.strings[18]);
            xmlWriter.writeBlankLine(dirty);
            xmlWriter.writeEscaped(expressionSource);
            xmlWriter.writeOpenTag((new StringBuilder()).append(Defaults.getPrefix()).append(XPathNodeFilter.strings[20]).toString());
        }
        xmlWriter.writeOpenTag((new StringBuilder()).append(Defaults.getPrefix()).append(XPathNodeFilter.strings[10]).toString());
        return xmlWriter.getOutput();
    }

    /**
     * Accepts only a node whose local name is table entry 20, the inner element name the sign
     * methods write, and compiles the value of its first child as the expression. A compile
     * failure is rethrown as XmlException carrying a fixed prefix and the XPath message; any other
     * local name throws at once.
     */
    public static Signer fromNode(Node node) throws XmlException {
        Signer xpathNodeFilter = null;
        if (node.getLocalName().equals(XPathNodeFilter.strings[20])) {
            String expressionSrc = node.getChildNodes().item(0).getNodeValue();
            try {
                xpathNodeFilter = new XPathNodeFilter(expressionSrc);
            } catch (XPathExpressionException xpee) {
                throw new XmlException((new StringBuilder()).append(XPathNodeFilter.strings[5]).append(xpee.getMessage()).toString());
            }
        } else {
            throw new XmlException(XPathNodeFilter.strings[14]);
        }
        return xpathNodeFilter;
    }

    public Node filterNode(Node node, Resource context) throws XPathExpressionException, ParserConfigurationException {
        int defaultCode = AbstractXmlEngine.getDefaultCode();
        String key = null;
        // The key comes from the attributes of the context node's grandparent. A zero default code
        // reads table entry 3 directly; otherwise entry 7 is read, but only when an entry 3
        // attribute exists.
        if (defaultCode == 0 || context != null) {
            NamedNodeMap namedNodeMap = context.getNode().getParentNode().getParentNode().getAttributes();
            Node arrayIdNode = namedNodeMap.getNamedItem(XPathNodeFilter.strings[3]);
            if (defaultCode == 0) {
                key = arrayIdNode.getNodeValue();
            } else if (arrayIdNode != null) {
                key = namedNodeMap.getNamedItem(XPathNodeFilter.strings[7]).getNodeValue();
            }
        }
        ArrayList usedValues = new ArrayList();
        String newKeyId = null;
        if (defaultCode == 0) {
            // A zero default code removes no children
            int last = node.getChildNodes().getLength() - 1;
            if (algorithmName.equalsIgnoreCase(XPathNodeFilter.strings[6])) {
                if (last >= 0)
                    return node;
            } else if (last >= 0) {
                return node.getChildNodes().item(last);
            }
            // Only a childless node gets here; evaluating it as a string that matches entry 11,
            // ignoring case, returns null to tell the caller to drop it.
            if (expression.evaluate(node).toString().equalsIgnoreCase(XPathNodeFilter.strings[11]))
                return null;
            else
                return node;
        }
        NodeList nodes = node.getChildNodes();
        // Keys are collected only from nodes with more than one child, so a node with one child
        // leaves usedValues empty.
        if (nodes != null && node.getChildNodes().getLength() > 1) {
            // Collects the key values of the context's children, stopping at the one matching the context key
            for (int n = node.getChildNodes().getLength() - 1; n >= 0; n--) {
                Node child = node.getChildNodes().item(n);
                // Skips nodes without a local name, such as text nodes, and children whose name is
                // not entry 8; with a null context nothing is collected.
                if (context == null || child.getLocalName() == null
                        || !child.getLocalName().equalsIgnoreCase(XPathNodeFilter.strings[8])) {
                    continue;
                }
                NamedNodeMap attrs = child.getAttributes();
                if (attrs == null || attrs.getNamedItem(XPathNodeFilter.strings[7]) == null) {
                    continue;
                }
                newKeyId = attrs.getNamedItem(XPathNodeFilter.strings[7]).getNodeValue();
                usedValues.add(newKeyId);
                // The scan runs from the last child backward and stops at the key match, so with
                // child keys A, B, C and context key B, usedValues holds C then B.
                if (key != null && key.equalsIgnoreCase(newKeyId)) {
                    break;
                }
            }
        }
        // Children named entry 13 are removed only when their key was collected and the expression
        // holds for them; every other child is removed whenever the expression holds.
        if (algorithmName.equalsIgnoreCase(XPathNodeFilter.strings[6]) || algorithmName.equalsIgnoreCase(XPathNodeFilter.strings[12])) {
            NodeList children = node.getChildNodes();
            if (children != null && node.getChildNodes().getLength() > 1) {
                // Walking backward means that removing child n does not shift the indexes of the
                // children not yet visited.
                for (int n = node.getChildNodes().getLength() - 1; n >= 0; n--) {
                    Node child = node.getChildNodes().item(n);
                    if (child.getLocalName() != null && child.getLocalName().equalsIgnoreCase(XPathNodeFilter.strings[13])) {
                        NamedNodeMap attrs = child.getAttributes();
                        if (attrs != null && attrs.getNamedItem(XPathNodeFilter.strings[7]) != null) {
                            newKeyId = attrs.getNamedItem(XPathNodeFilter.strings[7]).getNodeValue();
                        }
                        if (usedValues.contains(newKeyId) && expression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(XPathNodeFilter.strings[11]))
                            child.getParentNode().removeChild(child);
                    } else if (expression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(XPathNodeFilter.strings[11])) {
                        child.getParentNode().removeChild(child);
                    }
                }

                return node;
            }
        } else if (algorithmName.equalsIgnoreCase(XPathNodeFilter.strings[9]) && expressionSource.equalsIgnoreCase(XPathNodeFilter.strings[12])) {
            NodeList children = node.getChildNodes();
            if (children != null && node.getChildNodes().getLength() > 1) {
                for (int z = node.getChildNodes().getLength() - 1; z >= 0; z--) {
                    Node child1 = node.getChildNodes().item(z);
                    Object result = expression.evaluate(child1, XPathConstants.BOOLEAN);
                    if (result.toString().equals(XPathNodeFilter.strings[11]))
                        child1.getParentNode().removeChild(child1);
                }

                return node;
            }
        } else {
            // Children that have more than one child of their own are filtered recursively first,
            // and the returned node is then tested and possibly removed from its parent.
            NodeList children = node.getChildNodes();
            if (children != null && node.getChildNodes().getLength() > 1) {
                for (int z = node.getChildNodes().getLength() - 1; z >= 0; z--) {
                    Node child1 = node.getChildNodes().item(z);
                    if (child1.getChildNodes() != null && child1.getChildNodes().getLength() > 1)
                        child1 = filterNode(child1, context);
                    Object result = expression.evaluate(child1, XPathConstants.BOOLEAN);
                    if (result.toString().equals(XPathNodeFilter.strings[11]))
                        child1.getParentNode().removeChild(child1);
                }

                return node;
            }
        }
        // Reached by nodes with at most one child; the node itself is tested, and null means it
        // should be dropped.
        if (expression.evaluate(node).toString().equalsIgnoreCase(XPathNodeFilter.strings[11]))
            return null;
        else
            return node;
    }

    /**
     * Same backward remove-on-match walk as filterNode, with no key handling. The flag is true for
     * algorithm entry 4 and, under mode zero, also for entry 0.
     */
    public Node pruneNode(Node node) throws XPathExpressionException, ParserConfigurationException {
        int mode = AbstractXmlEngine.getMode();
        Boolean boolean1 = algorithmName.equalsIgnoreCase(XPathNodeFilter.strings[4]);
        if (mode == 0) {
            if (!boolean1) {
                boolean1 = algorithmName.equalsIgnoreCase(XPathNodeFilter.strings[0]);
            }
        }
        NodeList nodes = node.getChildNodes();
        if (boolean1 == false) {
            if (mode != 0) {
                // A non-zero mode returns the last child without pruning
                if (nodes.getLength() > 0) {
                    return node.getChildNodes().item(nodes.getLength() - 1);
                }
            } else if (nodes != null && node.getChildNodes().getLength() > 1) {
                for (int n = node.getChildNodes().getLength() - 1; n >= 0; n--) {
                    Node child = node.getChildNodes().item(n);
                    if (child.getChildNodes() != null && child.getChildNodes().getLength() > 1) {
                        child = pruneNode(child);
                    }
                    Object result = expression.evaluate(child, XPathConstants.BOOLEAN);
                    if (result.toString().equals(XPathNodeFilter.strings[11])) {
                        child.getParentNode().removeChild(child);
                    }
                }
                return node;
            }
        } else {
            // A matching algorithm under a non-zero mode returns the node unchanged whenever it
            // has children.
            if (mode != 0) {
                if (nodes.getLength() > 0) {
                    return node;
                }
            } else if (nodes != null && node.getChildNodes().getLength() > 1) {
                for (int n = node.getChildNodes().getLength() - 1; n >= 0; n--) {
                    Node child = node.getChildNodes().item(n);
                    Object nodeCheck = expression.evaluate(child, XPathConstants.BOOLEAN);
                    // This branch compares against entry 2, not entry 11, and does not recurse.
                    if (nodeCheck.toString().equals(XPathNodeFilter.strings[2])) {
                        child.getParentNode().removeChild(child);
                    }
                }
                return node;
            }
        }
        // Nodes with at most one child fall through to a string evaluation of the node itself; a
        // match with entry 11, ignoring case, returns null.
        if (expression.evaluate(node).toString().equalsIgnoreCase(XPathNodeFilter.strings[11])) {
            return null;
        } else {
            return node;
        }
    }
}

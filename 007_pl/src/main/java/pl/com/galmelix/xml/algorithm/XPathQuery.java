/*
 * Removes DOM children for which a compiled XPath expression is true, as one segment of a
 * transform chain, and also writes its own configuration as XML and rebuilds itself from a DOM
 * element. Every tag, attribute and algorithm identifier is looked up by index in a string table
 * filled once at class load. The constructor compiles the expression, and filterNodes and
 * pruneNodes then evaluate it against child nodes, choosing their mode from algorithmUri, which is
 * inherited from Segment. Both methods walk children from last to first, so a removal never shifts
 * an index that is still to be visited.
 */
package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import java.util.ArrayList;
import java.util.List;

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

public class XPathQuery extends Segment {
    /**
     * Kept per instance; the constructor creates it on first use and then asks it for the XPath
     * object.
     */
    private XPathFactory xpathFactory = null;
    private XPath xpath = null;
    /**
     * Set only when the constructor received a non-blank expression; both pruning methods evaluate
     * it.
     */
    private XPathExpression compiledExpression = null;
    /**
     * The raw expression text; apply writes it out and filterNodes also compares it by value to
     * choose a mode.
     */
    private String expression = "";
    /**
     * Constants read by fixed index across this class; the static block fills 23 slots.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[23];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // chunkLength is a char used as a number, so '5' stands for its code point, not for five.
        char chunkLength = '5';
        int pos = -1;
        int key = 49;
        boolean secondPart = false;
        while (true) {
            // Each chunk is preceded by one character holding its length; the pre-increment skips
            // that character before the chunk is cut out.
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            // Interning makes equal decoded strings share one instance.
            decoded[count++] = decode(chunk, key).intern();
            // After the chunk, pos points at the next length character; once past the end, the
            // block is finished.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // the second block of encoded strings uses another key
            data = "";
            // Resetting these four values restarts the same loop on the second block, and
            // secondPart makes the next exhaustion end the loop.
            dataLength = data.length();
            chunkLength = '5';
            pos = -1;
            key = 8;
            secondPart = true;
        }
        strings = decoded;
    }

    /**
     * XORs each character with key ^ mask, where the mask cycles through seven constants by index
     * % 7; for index 8, index % 7 is 1, so with key 49 the character is XORed with 49 ^ 2 = 51.
     * XOR is its own inverse, so applying the same key again restores the input.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 2;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 96;
                    break;
                case 4:
                    mask = 29;
                    break;
                case 5:
                    mask = 19;
                    break;
                default:
                    mask = 28;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars);
    }

    /**
     * Table entry 14 is also the local name fromNode accepts and the name of the nested element
     * that apply writes.
     */
    public static String getTagName() {
        return strings[14];
    }

    /**
     * The expression is stored even when blank, but it is compiled only when it is non-blank after
     * trimming; compile errors reach the caller, and fromNode wraps them.
     */
    public XPathQuery(String expression) throws XPathExpressionException {
        super();
        this.expression = expression;

        try {
            if (xpathFactory == null) xpathFactory = XPathFactory.newInstance();
            xpath = xpathFactory.newXPath();

            if(expression != null && expression.trim().length() > 0) {
                // The namespace context must be set before compile so that prefixed names in the
                // expression are resolved through PrefixNamespaceContext.
                xpath.setNamespaceContext(new PrefixNamespaceContext());
                compiledExpression = xpath.compile(expression);
            }
        } catch (XPathExpressionException e) {
            throw e;
        }
    }

    /**
     * Serializes this segment: an element named with the Defaults prefix and entry 2, an algorithm
     * attribute when one is set, and then, unless the algorithm equals entry 21, a nested element
     * carrying a fixed attribute and the escaped expression text. It ends by writing the entry 5
     * tag and returns the writer's bytes.
     */
    @Override
    public byte[] apply(String keyName, String keyValue) {
        XmlWriter out = new XmlWriter(keyName, keyValue);
        out.writeIndented(Defaults.getPrefix() + strings[2]);
        if(this.algorithmUri != null) {
            out.writeAttribute(strings[3], this.algorithmUri);
        }
        out.writeBlankLine(active);

        if(expression != null && ! this.algorithmUri.equals(strings[21])) {
            out.writeIndented(Defaults.getPrefix() + strings[16]);
            out.writeAttribute(strings[19], strings[17]);
            out.writeBlankLine(active);
            out.writeEscaped(expression);
            out.writeOpenTag(Defaults.getPrefix() + strings[14]);
        }

        out.writeOpenTag(Defaults.getPrefix() + strings[5]);
        return out.getOutput();
    }

    /**
     * Same layout as the two-argument form, but the outer element takes the caller's prefix while
     * the nested tags still use the Defaults prefix. The algorithm test here compares references,
     * not contents.
     */
    @Override
    public byte[] apply(String prefix, String keyName, String keyValue) {
        XmlWriter out = new XmlWriter(keyName, keyValue);
        out.writeIndented(prefix + strings[5]);
        if(this.algorithmUri != null) {
            out.writeAttribute(strings[6], this.algorithmUri);
        }
        out.writeBlankLine(active);

        if(expression != null && this.algorithmUri != strings[0]) {
            out.writeIndented(Defaults.getPrefix() + strings[14]);
            out.writeAttribute(strings[12], strings[15]);
            out.writeBlankLine(active);
            out.writeEscaped(expression);
            out.writeOpenTag(Defaults.getPrefix() + strings[14]);
        }

        out.writeOpenTag(Defaults.getPrefix() + strings[5]);
        return out.getOutput();
    }

    /**
     * Accepts only an element whose local name is entry 14 and uses its first child's value as the
     * expression; any other element raises XmlException with entry 7 as the message.
     */
    public static Segment fromNode(Node node) throws XmlException {
        if (node.getLocalName().equals(strings[14])) {
            String expression = null;
            node = node.getChildNodes().item(0);
            expression = node.getNodeValue();
            try {
                return new XPathQuery(expression);
            } catch (XPathExpressionException e) {
                // Compile failures are rethrown as XmlException, with entry 10 placed before the
                // parser's message.
                throw new XmlException(strings[10] + e.getMessage());
            }
        }

        throw new XmlException(strings[7]);
    }

    // applies the algorithm over subject node
    public Node filterNodes(Node subject, Resource enclosure) throws XPathExpressionException, ParserConfigurationException {
        // Both stay null when there is no enclosure, and the key-matching branch below then
        // compares against null.
        String uniqueKeyName = null;
        String elementKeyValue = null;

        if(enclosure!=null) {
            // The key name is read from the grandparent of the enclosure's node, and only when an
            // entry 9 attribute is present; the value used is the entry 1 attribute.
            NamedNodeMap enclosureAttributes = enclosure.getNode().getParentNode().getParentNode().getAttributes();
            Node keyNode = enclosureAttributes.getNamedItem(strings[9]);
            if(keyNode != null) {
                keyNode = enclosureAttributes.getNamedItem(strings[1]);
                uniqueKeyName = keyNode.getNodeValue();
            }
        }

        List<String> elementKeyNames = new ArrayList<String>();

        try {
            NodeList nl = subject.getChildNodes();

            // collects the element keys, stopping at the enclosure's own key
            if(nl != null && nl.getLength() > 1) {
                // With no enclosure every child is skipped, so elementKeyNames stays empty.
                for (int i = subject.getChildNodes().getLength() - 1; i >= 0; i--) {
                    Node node = subject.getChildNodes().item(i);
                    if (enclosure == null) {
                        continue;
                    }
                    String nodeName = node.getLocalName();
                    if (nodeName != null && nodeName.equalsIgnoreCase(strings[4])) {
                        NamedNodeMap attrs = node.getAttributes();
                        if (attrs != null) {
                            Node nn = attrs.getNamedItem(strings[1]);
                            if (nn != null) {
                                elementKeyValue = attrs.getNamedItem(strings[1]).getNodeValue();
                                elementKeyNames.add(elementKeyValue);
                                // The matching key is added before the break, so the list ends
                                // with the enclosure's own key included.
                                if (uniqueKeyName != null && uniqueKeyName.equalsIgnoreCase(elementKeyValue)) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Key-aware flat mode for algorithms entry 0 or 13. Children named entry 20 are
            // removed only if their key was collected and the expression result equals entry 18;
            // every other child is removed when the result equals entry 22.
            if(algorithmUri.equalsIgnoreCase(strings[0]) || algorithmUri.equalsIgnoreCase(strings[13])) {
                nl = subject.getChildNodes();
                if(nl != null && nl.getLength() > 1) {
                    for (int i = subject.getChildNodes().getLength() - 1; i >= 0; i--) {
                        Node node = subject.getChildNodes().item(i);
                        String nodeName = node.getLocalName();
                        if (nodeName != null && nodeName.equalsIgnoreCase(strings[20])) {
                            NamedNodeMap attrs = node.getAttributes();
                            if (attrs != null && attrs.getNamedItem(strings[1]) != null) {
                                // When a child lacks the key attribute, elementKeyValue keeps the
                                // value left by the collection loop or by an earlier child.
                                elementKeyValue = attrs.getNamedItem(strings[1]).getNodeValue();
                            }
                            if (elementKeyNames.contains(elementKeyValue) &&
                                    compiledExpression.evaluate(node,
                                    XPathConstants.BOOLEAN).toString().equals(strings[18])) {
                                node.getParentNode().removeChild(node);
                            }
                            continue;
                        }
                        Object result = compiledExpression.evaluate(node,
                                        XPathConstants.BOOLEAN);
                        // The boolean result is turned into text by toString and compared with a
                        // table entry.
                        boolean yes = result.toString().equals(strings[22]);
                        if (yes) {
                            node.getParentNode().removeChild(node);
                        }
                    }
                    return subject;
                }
            } else if(algorithmUri.equalsIgnoreCase(strings[8]) && expression.equalsIgnoreCase(strings[11])) {
                nl = subject.getChildNodes();
                if(nl != null && nl.getLength() > 1) {
                    for (int i = subject.getChildNodes().getLength() - 1; i >= 0; i--) {
                        Node node = subject.getChildNodes().item(i);
                        Object result = compiledExpression.evaluate(node,
                                        XPathConstants.BOOLEAN);
                        boolean yes = result.toString().equals(strings[22]);
                        if (yes) {
                            node.getParentNode().removeChild(node);
                        }
                    }
                    return subject;
                }
            } else {
                // Depth-first mode: a child with more than one child of its own is filtered first,
                // and then the child itself is tested and may be removed.
                nl = subject.getChildNodes();
                if(nl != null && nl.getLength() > 1) {
                    for (int i = subject.getChildNodes().getLength() - 1; i >= 0; i--) {
                        Node node = subject.getChildNodes().item(i);
                        if(node.getChildNodes() != null) {
                            if(node.getChildNodes().getLength() > 1) {
                                // The recursive call gets a node with more than one child, so it
                                // returns through a loop branch and never returns null here.
                                node = filterNodes(node, enclosure);
                            }
                        }
                        Object result = compiledExpression.evaluate(node,
                                        XPathConstants.BOOLEAN);
                        boolean yes = result.toString().equals(strings[22]);
                        if (yes) {
                            node.getParentNode().removeChild(node);
                        }
                    }
                    return subject;
                }
            }

            // Reached only when subject has at most one child. The expression is evaluated with
            // the default string result, and a case-insensitive match with entry 22 returns null,
            // so callers must expect null.
            if (compiledExpression.evaluate(subject).toString().equalsIgnoreCase(strings[22])) {
                subject = null;
            }
        } catch (XPathExpressionException e) {
            throw e;
        }

        return subject;
    }

    // removes the child nodes matched by the expression
    public Node pruneNodes(Node subject) throws XPathExpressionException, ParserConfigurationException {
        boolean yes = false;
        Object result = null;
        NodeList nl;

        try {
            // Flat pass for algorithms entry 0 or 11, with no key handling: each child is removed
            // when the expression result equals entry 22.
            if(algorithmUri.equalsIgnoreCase(strings[0]) || algorithmUri.equalsIgnoreCase(strings[11])) {
                nl = subject.getChildNodes();
                if(nl != null && nl.getLength() > 1) {
                    for (int i = subject.getChildNodes().getLength() - 1; i >= 0; i--) {
                        Node node = subject.getChildNodes().item(i);
                        result = compiledExpression.evaluate(node,
                                                         XPathConstants.BOOLEAN);
                        yes = result.toString().equals(strings[22]);
                        if (yes) {
                            node.getParentNode().removeChild(node);
                        }
                    }
                    return subject;
                }
            } else {
                // Recursive pass: a child with more than one child is pruned first, then tested
                // itself; as in filterNodes, the recursive call never returns null.
                nl = subject.getChildNodes();
                if(nl != null && nl.getLength() > 1) {
                    for (int i = subject.getChildNodes().getLength() - 1; i >= 0; i--) {
                        Node node = subject.getChildNodes().item(i);
                        if(node.getChildNodes() != null) {
                            if(node.getChildNodes().getLength() > 1) {
                                node = pruneNodes(node);
                            }
                        }
                        result = compiledExpression.evaluate(node,
                                                         XPathConstants.BOOLEAN);
                        yes = result.toString().equals(strings[22]);
                        if (yes) {
                            node.getParentNode().removeChild(node);
                        }
                    }
                    return subject;
                }
            }

            // A subject with at most one child is judged as a whole, and a match returns null
            // instead of the node.
            if (compiledExpression.evaluate(subject).toString().equalsIgnoreCase(strings[22])) {
                subject = null;
            }
        } catch (XPathExpressionException e) {
            throw e;
        }

        return subject;
    }
}

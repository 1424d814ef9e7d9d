package pl.com.galmelix.xml.element3;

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
import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.signature.PrefixNamespaceContext;
import pl.com.galmelix.xml.signature.Signer;

/**
 * Filters exported nodes with an XPath expression.
 */
public class XPathFilter extends Signer {

    private XPathFactory xPathFactory = null;
    private XPath xPath = null;
    private XPathExpression compiledExpression = null;

    private String source = "";

    public XPathFilter(String filterExpression) throws XPathExpressionException {
        source = filterExpression;
        if (xPathFactory == null) {
            xPathFactory = XPathFactory.newInstance();
        }
        xPath = xPathFactory.newXPath();
        if (filterExpression != null) {
            if (filterExpression.trim().length() > 0) {
                xPath.setNamespaceContext(new PrefixNamespaceContext());
                compiledExpression = xPath.compile(filterExpression);
            }
        }
    }

    @Override
    public byte[] sign(String tagPrefix, String prefix, String extra) {
        XmlWriter writer = new XmlWriter(prefix, extra);
        writer.writeIndented(tagPrefix + strings[8]);
        if (algorithmName != null) {
            writer.writeAttribute(strings[22], algorithmName);
        }
        writer.writeBlankLine(dirty);
        if (source != null) {
            if (!strings[3].equals(algorithmName)) {
                writer.writeIndented(Defaults.getPrefix() + strings[10]);
                writer.writeAttribute(strings[19], strings[15]);
                writer.writeBlankLine(dirty);
                writer.writeEscaped(source);
                writer.writeOpenTag(Defaults.getPrefix() + strings[10]);
            }
        }
        writer.writeOpenTag(Defaults.getPrefix() + strings[8]);
        return writer.getOutput();
    }

    @Override
    public byte[] sign(String prefix, String extra) {
        XmlWriter writer = new XmlWriter(prefix, extra);
        writer.writeIndented(Defaults.getPrefix() + strings[14]);
        if (algorithmName != null) {
            writer.writeAttribute(strings[0], algorithmName);
        }
        writer.writeBlankLine(dirty);
        if (source != null) {
            if (algorithmName.equals(strings[3]) == false) {
                writer.writeIndented(Defaults.getPrefix() + strings[10]);
                writer.writeAttribute(strings[13], strings[2]);
                writer.writeBlankLine(dirty);
                writer.writeEscaped(source);
                writer.writeOpenTag(Defaults.getPrefix() + strings[10]);
            }
        }
        writer.writeOpenTag(Defaults.getPrefix() + strings[8]);
        return writer.getOutput();
    }

    public static Signer create(Node node) throws XmlException {
        String nodeName = node.getLocalName();
        String expression = null;
        if (nodeName.equals(strings[10])) {
            NodeList children = node.getChildNodes();
            Node textNode = children.item(0);
            expression = textNode.getNodeValue();
        } else {
            throw new XmlException(strings[20]);
        }
        try {
            XPathFilter filter = new XPathFilter(expression);
            return filter;
        } catch (XPathExpressionException e) {
            throw new XmlException(strings[1] + e.getMessage());
        }
    }

    /*
    Removes the children of the given node that match the filter expression, recursing into
    children with more than one child node. Returns null when the node itself matches.
     */
    public Node filter(Node node, Resource res) throws XPathExpressionException, ParserConfigurationException {
        String attributeValue = null;
        if (res != null) {
            Node resourceNode = res.getNode();
            Node grandParentNode = resourceNode.getParentNode().getParentNode();
            NamedNodeMap attributes = grandParentNode.getAttributes();
            Node attributeItem = attributes.getNamedItem(strings[5]);

            if (attributeItem != null) {
                attributeItem = attributes.getNamedItem(strings[9]);
                attributeValue = attributeItem.getNodeValue();
            }
        }

        if (!algorithmName.equalsIgnoreCase(strings[3]) && !algorithmName.equalsIgnoreCase(strings[18])) {
            if (algorithmName.equalsIgnoreCase(strings[4])) {
                if (source.equalsIgnoreCase(strings[18])) {
                    // Walks from the node up to the root, filtering the children on every level
                    Node n = node;
                    while (n != null) {
                        if (n.hasChildNodes()) {
                            if (n.getChildNodes().getLength() > 0) {
                                for (int i = n.getChildNodes().getLength() - 1; i >= 0; i--) {
                                    Node child = n.getChildNodes().item(i);
                                    boolean isRemoved = compiledExpression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(strings[6]);
                                    if (isRemoved) {
                                        child.getParentNode().removeChild(child);
                                    }
                                }
                            }
                        }
                        n = n.getParentNode();
                    }
                    return node;
                }
            }

            if (node.hasChildNodes()) {
                if (node.getChildNodes().getLength() > 1) {
                    for (int i = node.getChildNodes().getLength() - 1; i >= 0; i--) {
                        Node child = node.getChildNodes().item(i);
                        if (child.hasChildNodes()) {
                            if (child.getChildNodes().getLength() > 1) {
                                child = filter(child, res);
                            }
                        }
                        boolean isRemoved = compiledExpression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(strings[6]);
                        if (isRemoved) {
                            child.getParentNode().removeChild(child);
                        }
                    }
                    return node;
                }
            }

            if (compiledExpression.evaluate(node).toString().equalsIgnoreCase(strings[6])) {
                node = null;
            }
            return node;
        }

        String compareString = null;
        List<String> list = new ArrayList<String>();

        if (node.hasChildNodes()) {
            if (node.getChildNodes().getLength() > 1) {
                for (int i = node.getChildNodes().getLength() - 1; i >= 0; i--) {
                    Node currentNode = node.getChildNodes().item(i);
                    if (res == null) {
                        continue;
                    }
                    String currentNodeLocalName = currentNode.getLocalName();
                    if (currentNodeLocalName == null) {
                        continue;
                    }
                    if (!currentNodeLocalName.equalsIgnoreCase(strings[16])) {
                        continue;
                    }
                    NamedNodeMap attributes = currentNode.getAttributes();
                    if (attributes == null) {
                        continue;
                    }
                    Node attrByteXmlId = attributes.getNamedItem(strings[9]);
                    if (attrByteXmlId == null) {
                        continue;
                    }
                    compareString = attrByteXmlId.getNodeValue();
                    list.add(compareString);
                    // Collecting stops at the id referenced by the resource
                    if (attributeValue != null) {
                        if (attributeValue.equalsIgnoreCase(compareString)) {
                            break;
                        }
                    }
                }
            }
        }

        if (node.hasChildNodes()) {
            if (node.getChildNodes().getLength() > 1) {
                for (int i = node.getChildNodes().getLength() - 1; i >= 0; i--) {
                    Node nd = node.getChildNodes().item(i);
                    String ndLocalName = nd.getLocalName();
                    if (ndLocalName != null && ndLocalName.equalsIgnoreCase(strings[12])) {
                        NamedNodeMap attributes = nd.getAttributes();
                        if (attributes != null) {
                            if (attributes.getNamedItem(strings[9]) != null) {
                                compareString = attributes.getNamedItem(strings[9]).getNodeValue();
                            }
                        }
                        if (!list.contains(compareString)) {
                            continue;
                        }
                    }
                    Object result = compiledExpression.evaluate(nd, XPathConstants.BOOLEAN);
                    boolean matches = result.toString().equals(strings[6]);
                    if (matches) {
                        nd.getParentNode().removeChild(nd);
                    }
                }
                return node;
            }
        }

        if (compiledExpression.evaluate(node).toString().equalsIgnoreCase(strings[6])) {
            node = null;
        }
        return node;
    }


    public Node removeEmpty(Node node) throws XPathExpressionException, ParserConfigurationException {
        if (algorithmName.equalsIgnoreCase(strings[17]) || algorithmName.equalsIgnoreCase(strings[11])) {
            if (node.getChildNodes() != null) {
                if (node.getChildNodes().getLength() > 1) {
                    for (int i = node.getChildNodes().getLength() - 1; i >= 0; i--) {
                        Node child = node.getChildNodes().item(i);
                        if (compiledExpression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(strings[21])) {
                            child.getParentNode().removeChild(child);
                        }
                    }
                    return node;
                }
            }
        } else {
            if (node.getChildNodes() != null) {
                if (node.getChildNodes().getLength() > 1) {
                    for (int i = node.getChildNodes().getLength() - 1; i >= 0; i--) {
                        Node child = node.getChildNodes().item(i);
                        if (child.getChildNodes() != null) {
                            if (child.getChildNodes().getLength() > 1) {
                                child = removeEmpty(child);
                            }
                        }

                        boolean c = compiledExpression.evaluate(child, XPathConstants.BOOLEAN).toString().equals(strings[6]);
                        if (c) {
                            child.getParentNode().removeChild(child);
                        }
                    }
                    return node;
                }
            }
        }

        if (compiledExpression.evaluate(node).toString().equalsIgnoreCase(strings[6])) {
            node = null;
        }
        return node;
    }

    public static String getLabel() {
        return strings[7];
    }



    private static final String[] strings;
    static {
        String[] table = new String[23];
        int n = 0;
        String blob = "";
        int blobLen = "".length();
        char step = '\t';
        int pos = -1;
        int seed = 57;
        boolean secondBlob = false;
        while (true) {
            pos++;
            char[] chars = blob.substring(pos, pos + step).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 112;
                        break;
                    case 2:
                        mask = 66;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    case 4:
                        mask = 66;
                        break;
                    case 5:
                        mask = 59;
                        break;
                    default:
                        mask = 28;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
                k++;
            } while (k < chars.length);
            table[n++] = new String(chars).intern();
            pos += step;
            if (pos < blobLen) {
                step = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLen = "".length();
            step = '\u0005';
            pos = -1;
            seed = 42;
            secondBlob = true;
        }
        strings = table;
    }
}

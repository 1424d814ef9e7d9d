package pl.com.galmelix.xml.model3;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class AlgorithmIndex extends BaseLink
{
    public static final String NAMESPACE;
    
    private static final String[] KEYS;
    
    @Override
    public byte[] toBytes(final String prefix, final String string, final String encoding) {
        final String[] stringCache = BaseElement.getStringCache();
        final XmlWriter xmlWriter = new XmlWriter(string, encoding);
        xmlWriter.writeIndented(new StringBuilder().append(prefix).append(AlgorithmIndex.KEYS[4]).toString());
        if (stringCache != null) {
            if (super.url != null) {
                xmlWriter.writeAttribute(AlgorithmIndex.KEYS[5], super.url.toASCIIString());
            }
            xmlWriter.writeBlankLine(super.modified);
            xmlWriter.writeRawBytes(super.header.sign(prefix, new StringBuilder().append(string).append("").toString(), encoding));
            xmlWriter.writeRawBytes(super.footer.encode(prefix, new StringBuilder().append(string).append("").toString(), encoding));
            xmlWriter.writeOpenTag(prefix + AlgorithmIndex.KEYS[0]);
        }
        return xmlWriter.getOutput();
    }
    
    public static AlgorithmIndex fromNode(final Node node, final int index) throws XmlException {
        final String[] stringCache = BaseElement.getStringCache();
        try {
            final AlgorithmIndex algorithmIndex = new AlgorithmIndex();
            algorithmIndex.setNode(node);
            algorithmIndex.setIndex(index);
            final NamedNodeMap attributes = node.getAttributes();
            final Node attribute = attributes.getNamedItem(AlgorithmIndex.KEYS[1]);
            final Node parent;
            if (stringCache == null) {
                parent = attribute;
            }
            else {
                if (attribute != null) {
                    try {
                        algorithmIndex.setUrl(new URI(attributes.getNamedItem(AlgorithmIndex.KEYS[5]).getNodeValue()));
                    }
                    catch (URISyntaxException t) {
                        throw unwrap(t);
                    }
                }
                parent = node;
            }
            final NodeList childNodes = parent.getChildNodes();
            int i = 0;
            do {
                if (i >= childNodes.getLength()) {
                    return algorithmIndex;
                }
                String localName = childNodes.item(i).getLocalName();
                if (stringCache == null) {
                    if (localName.equals(AlgorithmIndex.KEYS[2])) {
                        algorithmIndex.setFooter(ContainerElement.parse(childNodes.item(i), index));
                    }
                }
                else if (localName != null) {
                    localName = childNodes.item(i).getLocalName();
                    if (localName.equals(AlgorithmIndex.KEYS[2])) {
                        algorithmIndex.setHeader(SignedRequest.parse(childNodes.item(i), index));
                    }
                    else if (childNodes.item(i).getLocalName().equals(AlgorithmIndex.KEYS[3])) {
                        algorithmIndex.setFooter(ContainerElement.parse(childNodes.item(i), index));
                    }
                }
                ++i;
            } while (stringCache != null);
            return algorithmIndex;
        }
        catch (URISyntaxException ex) {
            throw new XmlException(ex.getMessage(), ex);
        }
    }
    
    private static URISyntaxException unwrap(final URISyntaxException ex) {
        return ex;
    }
    
    // Decodes the string table from two encoded parts, each with its own key.
    static {
        final String[] array = new String[6];
        int n = 0;
        String encoded = "";
        int length = "".length();
        char c = '\u0004';
        int i = -1;
        int key = 115;
        boolean secondPart = false;
        while (true) {
            ++i;
            final char[] chars = encoded.substring(i, i + c).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0: {
                        mask = 74;
                        break;
                    }
                    case 1: {
                        mask = 112;
                        break;
                    }
                    case 2: {
                        mask = 49;
                        break;
                    }
                    case 3: {
                        mask = 109;
                        break;
                    }
                    case 4: {
                        mask = 70;
                        break;
                    }
                    case 5: {
                        mask = 94;
                        break;
                    }
                    default: {
                        mask = 116;
                        break;
                    }
                }
                chars[j] = (char)(chars[j] ^ (key ^ mask));
                ++j;
            } while (chars.length > j);
            array[n++] = new String(chars).intern();
            if ((i += c) < length) {
                c = encoded.charAt(i);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            length = "".length();
            c = '\u0004';
            i = -1;
            key = 80;
            secondPart = true;
        }
        KEYS = array;
        NAMESPACE = AlgorithmIndex.KEYS[0];
    }
}

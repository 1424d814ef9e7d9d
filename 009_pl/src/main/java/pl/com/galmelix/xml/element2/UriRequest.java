/*
 * Parses a DOM node into a UriRequest, a SignableElement with an optional URI, key info and
 * properties, and writes it back as XML bytes. parse records the node and its index, takes the URI
 * from an attribute and reads two named children through DigestMethod.parse and
 * XmlElementSealer.parseElement. encodeBody builds the output itself with an XmlWriter instead of
 * an inherited helper. Both methods take their names from the keys table set when the class loads.
 */
package pl.com.galmelix.xml.element2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.DigestMethod;
import pl.com.galmelix.xml.signature.SignableElement;
import pl.com.galmelix.xml.signature.XmlElementSealer;

public class UriRequest extends SignableElement {

    public static final String elementName;

    /**
     * Writes, in order, prefix plus keys[4], the optional URI attribute, writeBlankLine with the
     * valid field, the serialized key info, the sealed properties and finally writeOpenTag with
     * prefix plus keys[6]; keyInfo and properties are dereferenced, so both must be set before
     * encoding.
     */
    public byte[] encodeBody(String prefix, String nsName, String nsUrl) {
        XmlWriter w = new XmlWriter(nsName, nsUrl);
        w.writeIndented(prefix + keys[4]);
        if(uri != null)
            w.writeAttribute(keys[2], uri.toASCIIString());
        w.writeBlankLine(valid);
        w.writeRawBytes(keyInfo.serialize(nsName + "", nsUrl));
        w.writeRawBytes(properties.sealPart(nsName + "", nsUrl));
        w.writeOpenTag(prefix + keys[6]);
        return w.getOutput();
    }

    public static UriRequest parse(Node node, int index) throws XmlException {

        // Wrapping URISyntaxException in XmlException with its message and cause lets callers
        // handle only XmlException.
        try {
            UriRequest element = new UriRequest();

            element.setNode(node);
            element.setIndex(index);

            NamedNodeMap attrs = node.getAttributes();
            // The presence of attribute keys[0] decides whether a URI is set, and its value comes
            // from attribute keys[2].
            Node src = attrs.getNamedItem(keys[0]);

            if(src != null)
                element.setUri(new URI(attrs.getNamedItem(keys[2]).getNodeValue()));

            NodeList list = node.getChildNodes();
            for(int i = 0; i < list.getLength(); i++)  {
                String ln = list.item(i).getLocalName();
                // Null local names, as on text and comment nodes, are skipped; a repeated child
                // name overwrites the earlier value.
                if(ln != null)  {
                    if(ln.equals(keys[5]))  {
                        element.setKeyInfo(DigestMethod.parse(list.item(i)));
                    }
                    if(ln.equals(keys[3]))  {
                        element.setProperties(XmlElementSealer.parseElement(list.item(i)));
                    }
                }
            }

            return element;
        } catch(URISyntaxException e) {
            throw new XmlException(e.getMessage(), e);
        }
    }

    private static final String keys[];

    // Decodes the string table: length-prefixed parts, XOR-encoded with a key per block
    static {
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 3;
        int position = -1;
        int key = 116;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 14;
                    break;
                case 1:
                    mask = 53;
                    break;
                case 2:
                    mask = 58;
                    break;
                case 3:
                    mask = 21;
                    break;
                case 4:
                    mask = 127;
                    break;
                case 5:
                    mask = 77;
                    break;
                default:
                    mask = 72;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 13;
            position = -1;
            key = 42;
            lastBlock = true;
        }
        keys = decoded;
        elementName = keys[6];
    }

}

package pl.com.galmelix.xml.archive;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class UriElement
    extends XmlNodeBase
{

    public static final String ELEMENT_NAME;

    private URI uri = null;

    private String text = null;

    private static final String[] ATTRIBUTE_NAMES;

    // Builds the string table from its encoded form.
    static {
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char blockLength = '\b';
        int offset = -1;
        int seed = 7;
        boolean lastPart = false;
        int[] keys = {98, 22, 96, 7, 27, 110, 96};
        while (true) {
            char[] blockChars = encoded.substring(++offset, offset + blockLength).toCharArray();
            int index = 0;
            do {
                blockChars[index] ^= seed ^ keys[index % 7];
                index++;
            } while (index < blockChars.length);
            decoded[count++] = new String(blockChars).intern();
            if ((offset += blockLength) < length) {
                blockLength = encoded.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            blockLength = '\u0005';
            offset = -1;
            seed = 103;
            lastPart = true;
        }
        ATTRIBUTE_NAMES = decoded;
        ELEMENT_NAME = ATTRIBUTE_NAMES[3];
    }

    public UriElement() {
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(final URI uri) {
        this.uri = uri;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public static UriElement parse(final Node node) throws XmlException {
        boolean debug = Site.getDebug();

        UriElement uriElement = null;

        NamedNodeMap nodeMap = null;

        uriElement = new UriElement();
        uriElement.setNode(node);

        nodeMap = node.getAttributes();

        Node attribute = nodeMap.getNamedItem(ATTRIBUTE_NAMES[1]);
        if (!debug) {
            if (attribute != null) {
                uriElement.setText(nodeMap.getNamedItem(ATTRIBUTE_NAMES[0]).getNodeValue());
            }
            attribute = nodeMap.getNamedItem(ATTRIBUTE_NAMES[6]);
            if (attribute == null) {
                return uriElement;
            }
            attribute = nodeMap.getNamedItem(ATTRIBUTE_NAMES[4]);
        }

        String value = attribute.getNodeValue();
        if (debug) {
            return uriElement;
        }
        if (value.contains(ATTRIBUTE_NAMES[5])) {
            value = value.replace(ATTRIBUTE_NAMES[2], "");
        }

        try {
            uriElement.setUri(new URI(value));
            return uriElement;
        } catch (URISyntaxException e) {
            // retry below with the raw value escaped as a path
        }

        try {
            uriElement.setUri(new URI(null, null, nodeMap.getNamedItem(ATTRIBUTE_NAMES[4]).getNodeValue(), null));
            return uriElement;
        } catch (Exception ex) {
            throw new XmlException(ex.getMessage(), ex);
        }
    }

}

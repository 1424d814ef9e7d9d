package pl.com.galmelix.xml.elements2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Body2;
import pl.com.galmelix.xml.element2.Footer;
import pl.com.galmelix.xml.element2.Header;

/**
 * Element with an optional URI attribute and credentials, payload and options children.
 */
public class Endpoint extends XmlElement {
    public static final String label;

    private static final String[] strings;

    static {
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\r';
        int pos = -1;
        int key = 31;
        boolean lastPart = false;
        int[] mask = {47, 6, 33, 2, 86, 1, 19};
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
                k++;
            } while (k < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart)
                break;
            // the second block is decoded with its own key
            data = "";
            dataLength = data.length();
            chunkLength = '\r';
            pos = -1;
            key = 7;
            lastPart = true;
        }
        strings = decoded;
        label = strings[5];
    }

    private URI uri = null;

    private Header credentials = null;

    private Body2 payload = null;

    private Footer options = null;

    public Header getCredentials() { return  credentials;}

    public void setCredentials(Header credentials) { this.credentials = credentials;}

    public Body2 getPayload() { return  payload;}

    public void setPayload(Body2 payload) { this.payload = payload;}

    public Footer getOptions() { return  options;}

    public void setOptions(Footer options) { this.options = options;}

    public URI getUri() { return  uri; }

    public void setUri(URI uri) { this.uri = uri; }

    /**
     * @return Byte array containing the XML of this element and its descendants.
     * @param indent String placed before the element's tags.
     * @param prefix Namespace prefix passed to the writer.
     * @param namespace Namespace passed to the writer.
     */
    public byte[] encode(String indent, String prefix, String namespace) {
        final XmlWriter w = new XmlWriter(prefix, namespace);

        w.writeIndented(indent+strings[0]);

        if (Config.isEnabled()) {
            if (uri!= null)
                w.writeAttribute(strings[4], uri.toASCIIString());

            w.writeBlankLine(dirty);
            w.writeRawBytes(credentials.encrypt(indent, prefix+""));
            w.writeRawBytes(payload.toBytes(indent, prefix+"", namespace));
        }

        if (options!=null)
            w.writeRawBytes(options.serialize(indent, prefix+""));

        w.writeOpenTag(indent+strings[5]);
        return w.getOutput();
    }

    /**
     * A static factory method which builds a new Endpoint object from a given XML node and element number.
     * @param elementNode Document node for this Endpoint.
     * @param elementNo Element number for this Endpoint.
     * @return New Endpoint instance.
     */
    public static Endpoint parse (Node elementNode, int elementNo) throws XmlException {
        boolean disabled = Config.isDisabled();

        // Create the object we are returning from this method.
        Endpoint e = new Endpoint();
        e.setNode(elementNode);
        e.setIndex(elementNo);

        NamedNodeMap attr = elementNode.getAttributes();
        Node tempNode = attr.getNamedItem(strings[1]);
        Node parent = elementNode;

        if (disabled)
            parent = tempNode;
        else if (tempNode != null) {
            try {
                e.setUri( new URI(attr.getNamedItem(strings[1]).getNodeValue()) ); }
            catch (URISyntaxException uriE) {
                throw new XmlException(uriE.getMessage(), uriE);
            }
        }

        NodeList children = parent.getChildNodes();

        for (int i=0; i<children.getLength(); i++) {
            String localName = children.item(i).getLocalName();

            if (disabled) {
                if (localName.equals(strings[3]))
                    e.setOptions( Footer.parse(children.item(i)) );
                break;
            }

            // Only nodes with a local name are examined.
            if (localName!=null) {
                if (children.item(i).getLocalName().equals(strings[3]))
                    e.setCredentials( Header.parse(children.item(i)) );

                if (children.item(i).getLocalName().equals(strings[6]))
                    e.setPayload( Body2.parse(children.item(i), elementNo) );

                if (children.item(i).getLocalName().equals(strings[2]))
                    e.setOptions( Footer.parse(children.item(i)) );
            }
        }

        return e;
    }
}

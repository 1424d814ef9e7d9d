/*
 * Models a request element that has an optional SOAP action, endpoint URI, security Meta and
 * AttributedNode body, and converts it to and from XML. marshal writes it through an XmlWriter:
 * the element name, a fixed attribute, the action and endpoint attributes, then the bytes of the
 * nested security and body, then the name again. parse reads a DOM node back into an instance and
 * hands matching children to Meta.parse and AttributedNode.parse. Both methods check
 * Segment.getMarker(), and a non-null marker skips most of the work. All element and attribute
 * names come from a string table that the static initializer fills when the class loads.
 */
package pl.com.galmelix.xml.element5;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element4.AttributedNode;
import pl.com.galmelix.xml.element4.Meta;

public class XmlRequest extends XmlNodeBase {
    public static final String DEFAULT_NAMESPACE;
    private AttributedNode body = null;
    private Meta security = null;
    private URI endpoint = null;
    private String soapAction = null;
    public static String defaultPrefix;
    /**
     * Filled once by the static initializer; the table's entries are the XML names used by marshal
     * and parse.
     */
    private static final String[] lookupStrings;

    public String getSoapAction() {
        return soapAction;
    }

    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    }

    public URI getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(URI endpoint) {
        this.endpoint = endpoint;
    }

    public Meta getSecurity() {
        return security;
    }

    public void setSecurity(Meta security) {
        this.security = security;
    }

    public AttributedNode getBody() {
        return body;
    }

    public void setBody(AttributedNode body) {
        this.body = body;
    }

    /**
     * Same as marshal, with table entry 3 passed as the separator that follows the element name.
     */
    public byte[] serialize(String ns, String lvl, String idt) {
        return marshal(ns, lookupStrings[3], lvl, idt);
    }

    public byte[] marshal(String ns, String nsSep, String lvl, String idt) {
        XmlWriter wtr = new XmlWriter(lvl, idt);
        // A non-null marker suppresses the action, endpoint, blank line and security output, while
        // the body is still written.
        String r = Segment.getMarker();
        wtr.writeIndented(lookupStrings[8] + nsSep);
        // The attribute name joins entry 6 with entry 8 minus its last character.
        wtr.writeAttribute(lookupStrings[6] + "" + lookupStrings[8].substring(0, lookupStrings[8].length() - 1), lookupStrings[10]);
        if (r == null) {
            if (this.getSoapAction() != null) {
                wtr.writeAttribute(lookupStrings[0], this.getSoapAction());
            }
        }
        if (r == null) {
            if (this.getEndpoint() != null) {
                wtr.writeAttribute(lookupStrings[5], this.getEndpoint().toASCIIString());
            }
            wtr.writeBlankLine(true);
        }
        if (r == null) {
            if (security != null) {
                // Nested parts are serialized separately, and their bytes are copied into this
                // writer's output unchanged.
                wtr.writeRawBytes(security.serialize(ns, lvl + "", idt));
            }
        }
        if (this.body != null) {
            wtr.writeRawBytes(this.body.encode(ns, lvl + "", idt));
        }
        // After the children, the same element name and separator used on the first write are
        // written again.
        wtr.writeOpenTag(lookupStrings[8] + nsSep);
        byte[] bts = wtr.getOutput();
        if (r != null) {
            // Once a marker is present, the shared context is set to an empty string after the
            // output has been taken.
            XmlNodeBase.setContext("");
        }
        return bts;
    }

    public static XmlRequest parse(Node nd, int ind) throws XmlException {
        XmlRequest ar = new XmlRequest();
        String r = Segment.getMarker();
        ar.setNode(nd);
        ar.setIndex(ind);
        NamedNodeMap attrs = nd.getAttributes();
        // Presence of the attribute named by entry 7 decides whether the action is read, and the
        // value is then taken from the attribute named by entry 0.
        Node nod = attrs.getNamedItem(lookupStrings[7]);
        if (r == null) {
            if (nod != null) {
                ar.setSoapAction(attrs.getNamedItem(lookupStrings[0]).getNodeValue());
            }
            nod = attrs.getNamedItem(lookupStrings[11]);
            if (nod != null) {
                try {
                    ar.setEndpoint(new URI(attrs.getNamedItem(lookupStrings[5]).getNodeValue()));
                } catch (URISyntaxException ex) {
                    throw new XmlException(ex.getMessage(), ex);
                }
            }
            // With the marker null, child scanning runs over the request node itself.
            nod = nd;
        }
        NodeList lst = nod.getChildNodes();
        int i = 0;
        while (i < lst.getLength()) {
            // A non-null marker ends the scan before any child is read.
            if (r != null) {
                break;
            }
            String nm = lst.item(i).getLocalName();
            // Children with no local name, such as text nodes, are skipped.
            if (nm != null) {
                nm = lst.item(i).getLocalName();
                if (nm.equals(lookupStrings[9])) {
                    ar.setBody(AttributedNode.parse(lst.item(i), ind));
                } else if (lst.item(i).getLocalName().equals(lookupStrings[1])) {
                    ar.setSecurity(Meta.parse(lst.item(i), ind));
                }
            }
            ++i;
        }
        // A node with no children is rejected, even if its attributes were read successfully.
        if (lst.getLength() == 0) {
            throw new XmlException(lookupStrings[4]);
        }
        return ar;
    }

    // Decodes the string table: two packed sources of length-prefixed chunks, each XOR-masked with its own key.
    static {
        String[] decoded = new String[13];
        int count = 0;
        String string = "";
        int s = "".length();
        int z = 2;
        int n = -1;
        int key = 9;
        boolean secondPass = false;
        while (true) {
            ++n;
            char[] array = string.substring(n, n + z).toCharArray();
            int n5 = 0;
            do {
                int mask;
                // The mask cycles through seven values by character position, and each value is
                // XORed with the pass key.
                switch (n5 % 7) {
                    case 0:
                        mask = 90;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                array[n5] = (char) (array[n5] ^ (key ^ mask));
                ++n5;
            } while (n5 < array.length);
            decoded[count++] = new String(array).intern();
            // The character after each chunk gives the next chunk's length.
            if ((n += z) < s) {
                z = string.charAt(n);
                continue;
            }
            if (secondPass) {
                break;
            }
            // The second source is read with a starting chunk length of 3 and key 32, and the loop
            // ends after it.
            string = "";
            s = "".length();
            z = 3;
            n = -1;
            key = 32;
            secondPass = true;
        }
        lookupStrings = decoded;
        DEFAULT_NAMESPACE = XmlRequest.lookupStrings[2];
        XmlRequest.defaultPrefix = XmlRequest.lookupStrings[12];
    }

    /**
     * Returns its argument unchanged.
     */
    private static Exception wrapException(final Exception ex) {
        return ex;
    }
}

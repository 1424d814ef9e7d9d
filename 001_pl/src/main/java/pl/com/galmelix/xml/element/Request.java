/*
 * Models a request element with an optional URI attribute, a LabelElement signer and a Message2
 * header, and converts it between a DOM node and XML bytes. parse reads the URI attribute, then
 * scans the children and hands matching ones to LabelElement.parse and Message2.parse. build
 * writes the root, the URI attribute, the signer and the header in that order. Names come from a
 * string table decoded in the static initializer, and both methods act normally only while
 * Message's shared session key is null.
 */
package pl.com.galmelix.xml.element;

import java.net.URI;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.LabelElement;

public class Request extends NodeBase {
    /**
     * Optional: build writes it only when set, while signer and header are dereferenced
     * unconditionally and must be present before build.
     */
    private URI uri = null;
    private LabelElement signer = null;
    private Message2 header = null;

    public LabelElement getSigner() { return this.signer; }

    public Request() { }

    public void setSigner(LabelElement signer_) { this.signer = signer_; }

    public Message2 getHeader() { return this.header; }

    public void setHeader(Message2 header_) { this.header = header_; }

    public URI getUri() { return this.uri; }

    public void setUri(URI uri_) { this.uri = uri_; }

    /**
     * With a null session key the output is the root start, the URI attribute if set, the
     * inherited valid bytes, the encoded signer, the serialized header and then rootName through
     * writeOpenTag; with a key set, only the writeIndented output is returned.
     */
    public byte[] build(String xmlVersion, String encoding) {
        XmlWriter writer = new XmlWriter(xmlVersion, encoding);
        String sessionKey = Message.getSessionKey();
        writer.writeIndented(rootName);
        if (sessionKey == null) {
            if (this.uri != null) {
                // toASCIIString percent-escapes non-ASCII characters, so the attribute value is
                // always ASCII.
                writer.writeAttribute(keys[4], this.uri.toASCIIString());
            }
            writer.writeRawBytes(valid);
            writer.writeRawBytes(
                this.signer.encode(xmlVersion + "", encoding));
            writer.writeRawBytes(
                    this.header.serialize( xmlVersion + "", encoding) );
            writer.writeOpenTag(rootName);
        }
        return writer.getOutput();
    }

    /**
     * Returns its argument unchanged; parse's outer handler catches the rethrown exception and
     * turns it into an XmlException.
     */
    private static Exception wrapException(Exception exception) {
        return exception;
    }

    public static Request parse(Node node) throws XmlException {
        String string = Message.getSessionKey();
        try {
            Request request = new Request();
            request.setNode( node);
            NamedNodeMap namedNodeMap = node.getAttributes();
            // Attribute named keys[2]; if it is present, its value must parse as a URI, or the
            // URISyntaxException ends the whole parse as an XmlException.
            Node node3 = namedNodeMap.getNamedItem(keys[2]);
            Node node2;
            block17: {
                node2 = node3;
                if (string != null) break block17;
                try {
                    if (node3 != null) {
                        request.setUri( new URI(namedNodeMap.getNamedItem(keys[2]).getNodeValue()) );
                    }
                } catch (Exception exception) {
                    throw Request.wrapException(exception);
                }
                // node2 is the node whose children are scanned; on the normal path it is the input
                // node itself.
                node2 = node;
            }
            NodeList nodeList = node2.getChildNodes();
            int nCount = 0;
            boolean bl = string == null;
            while (true) {
                block18: {
                    String string2;
                    block19: {
                        // bl alternates between checking nCount against the child count and
                        // examining child nCount, so each child is visited once and the request is
                        // returned after the last one.
                        if (bl) {
                            if (nCount < nodeList.getLength()) {
                                bl = false;
                                continue;
                            }
                            if (string == null) return request;
                        } else {
                            string2 = nodeList.item(nCount).getLocalName();
                            if (string != null) break block19;
                            // Text nodes and other nodes with no local name are skipped.
                            if (string2 == null) break block18;
                        }
                        string2 = nodeList.item(nCount).getLocalName();
                    }
                    boolean bl2;
                    block20: {
                        // First match wins: keys[0] gives the signer and Message2.rootName the
                        // header; any other child is ignored, and a repeated one replaces the
                        // earlier value.
                        bl2 = string2.equals(keys[0]);
                        if (string != null) break block20;
                        if (bl2) {
                            LabelElement labelElement = LabelElement.parse(nodeList.item(nCount));
                            request.setSigner( labelElement);
                            if (string == null) break block18;
                        }
                        bl2 = nodeList.item(nCount).getLocalName().equals(Message2.rootName);
                    }
                    if (bl2) {
                        request.setHeader(Message2.parse(nodeList.item(nCount)) );
                    }
                }
                ++nCount;
                bl = true;
            }
        } catch (Exception exception) {
            // Any failure, including one from a child parser, is reported as a single XmlException
            // whose text wraps rootName; the cause is not attached.
            throw new XmlException(keys[5] + rootName + keys[3]);
        }
    }

    /**
     * Decoded names: 0 and 2 are read by parse, 4 names the attribute in build, 3 and 5 frame
     * errors, and 1 becomes rootName.
     */
    private static String[] keys;
    public static String rootName;

    // Decodes the string table from two encoded blobs of length-prefixed parts.
    private static void readKeys0() {
        String[] stringArray = new String[6];
        int n3 = 0;
        String string = "";
        int length = ""
                .length();
        // Length and key for the first part; each later length is the character just after the
        // previous part.
        int partLength = 7;
        int key = 31;
        int pos = -1;
        boolean secondBlob = false;
        while (true) {
            ++pos;
            char[] cArray = string.substring(pos, pos + partLength).toCharArray();
            int n6 = 0;
            do {
                int n4;
                switch (n6 % 7) {
                    case 0: {
                        n4 = 90;
                        break;
                    }
                    case 1: {
                        n4 = 105;
                        break;
                    }
                    case 2: {
                        n4 = 13;
                        break;
                    }
                    case 3: {
                        n4 = 19;
                        break;
                    }
                    case 4: {
                        n4 = 115;
                        break;
                    }
                    case 5: {
                        n4 = 105;
                        break;
                    }
                    default: {
                        n4 = 91;
                    }
                }
                // The mask for index i is key XOR table[i % 7]; for example, the first character
                // of a first-blob part uses 31 ^ 90 = 69.
                cArray[n6] = (char)(cArray[n6] ^ (key ^ n4));
                ++n6;
            } while (n6 < cArray.length);
            stringArray[n3++] = new String(cArray).intern();
            pos += partLength;
            // A remaining character means another part follows; otherwise the loop switches once
            // to the second blob, whose first part has length 3 and key 24.
            if (pos < length) {
                partLength = string.charAt(pos);
                continue;
            }
            if (secondBlob) break;
            secondBlob = true;
            string = "";
            length = ""
                    .length();
            partLength = 3;
            key = 24;
            pos = -1;
        }
        keys = stringArray;
        // Unlike Message's decoder, this one does not touch the session key.
        Request.rootName = keys[1];
    }

    static {
        Request.readKeys0();
    }
}

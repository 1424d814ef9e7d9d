/*
 * Parses and writes an element holding a list of URIs and a list of BinaryDataElement children.
 * The static initializer fills the private string table and tagName before parse or toBytes can
 * run. parse walks the node's children: children named strings[6] become URIs through
 * ResourceLink, and children named strings[8] are parsed as BinaryDataElement. One list of seen
 * URIs is shared by both kinds, so a repeated URI fails the parse. toBytes writes a prefixed
 * header, one ResourceLink per stored URI, then the strings[7] tag; it does not write the binary
 * elements.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.BinaryDataElement;

public class TransformChain extends AbstractXmlNode {

    // Decodes the string table used by this class.
    static {
        // Ten slots, filled in order through count.
        String[] decoded = new String[10];
        int count = 0;

        String s = "";
        int n = s.length();
        // The first segment is 41 chars long, and each following length is read from the char that
        // comes after a segment.
        char c = 41;

        int position = -1;
        f:
        do {
            int l = 50;
            position++;
            String part = s.substring(position, position + c);
            int opt = -1;

            while (true) {
                char[] array = part.toCharArray();
                int lmn = array.length;
                int index = 0;
                do {
                    // The mask comes from the key l and index % 7. Remainder 6 keeps the l ^ 56
                    // default, which is the same value as case 2.
                    int xorMask = (char) (l ^ 56);
                    switch (index % 7) {
                        case 0:
                            xorMask = (char) (l ^ 108);
                            break;
                        case 1:
                            xorMask = (char) (l ^ 97);
                            break;
                        case 2:
                            xorMask = (char) (l ^ 56);
                            break;
                        case 3:
                            xorMask = (char) (l ^ 81);
                            break;
                        case 4:
                            xorMask = (char) (l ^ 26);
                            break;
                        case 5:
                            xorMask = (char) (l ^ 53);
                            break;
                    }
                    array[index] = (char) (array[index] ^ xorMask);

                    index++;
                } while (lmn > index);

                switch (opt) {
                    default:
                        decoded[count++] = new String(array).intern();
                        position += c;
                        if (position < n) {
                            c = s.charAt(position);
                            continue f;
                        }
                        s = "";
                        n = s.length();
                        c = 12;
                        position = -1;
                        break;

                    case 0:
                        decoded[count++] = new String(array).intern();
                        position += c;
                        if (position >= n) {
                            strings = decoded;
                            tagName = TransformChain.strings[7];
                            break f;
                        }

                        c = s.charAt(position);
                        break;
                }
                // Later segments in this inner loop use key 85, while each restart of the outer
                // loop uses 50.
                l = 85;
                position++;
                part = s.substring(position, position + c);
                opt = 0;
            }

        } while (true);
    }

    public static final String tagName;
    private static final String[] strings;

    /**
     * Returns the live list, so changes a caller makes to it show up in later toBytes output.
     */
    public List<URI> getUris() {
        return uris;
    }

    /**
     * Copies into the existing list instead of replacing it, so references handed out by getUris
     * stay current.
     */
    private void setUris(List<URI> uris) {
        this.uris.clear();
        this.uris.addAll(uris);
    }

    private ArrayList<URI> uris = new ArrayList<URI>();

    /**
     * Also the live list; setElements below replaces it, so a reference taken earlier will not see
     * a later parse result.
     */
    public ArrayList<BinaryDataElement> getElements() {
        return elements;
    }

    private void setElements(ArrayList<BinaryDataElement> elements) {
        this.elements = elements;
    }

    private ArrayList<BinaryDataElement> elements = new ArrayList<BinaryDataElement>();

    public byte[] toBytes(String lineSeparator, String fileSeparator) {
        XmlWriter binaryWriter = new XmlWriter(lineSeparator, fileSeparator);
        binaryWriter.writePrefixed(strings[4], dirty);
        for (int i = 0; i < uris.size(); i++) {
            ResourceLink resourceLink = new ResourceLink();
            // toASCIIString percent-encodes non-ASCII characters, so the written key can differ
            // from the URI's display form.
            resourceLink.setKeyName(uris.get(i).toASCIIString());
            binaryWriter.writeRawBytes(resourceLink.serialize(lineSeparator, fileSeparator));
        }
        binaryWriter.writeOpenTag(strings[7]);
        return binaryWriter.getOutput();
    }

    public static TransformChain parse(Node cNode) throws XmlException {
        TransformChain transformChain = new TransformChain();
        transformChain.setNode(cNode);
        NodeList children = cNode.getChildNodes();
        ArrayList<URI> uris = new ArrayList<URI>();
        ArrayList<BinaryDataElement> binaryElements = new ArrayList<BinaryDataElement>();
        // Shared by both branches, so a URI that appears once as a link and once on a binary
        // element is also rejected.
        ArrayList<URI> existing = new ArrayList<URI>();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getLocalName() != null)
                if (children.item(i).getLocalName().equals(strings[6])) {
                    ResourceLink resourceLink = ResourceLink.parse(children.item(i));
                    try {
                        // toUri is called three times; a URISyntaxException from any of these
                        // calls is rethrown as an XmlException that names the link.
                        uris.add(resourceLink.toUri());
                        if (existing.contains(resourceLink.toUri())) {
                            throw new XmlException(strings[0] + resourceLink + strings[1] + strings[7]);
                        }
                        existing.add(resourceLink.toUri());
                    } catch (URISyntaxException e) {
                        throw new XmlException(strings[9] + resourceLink + strings[2] + strings[7]);
                    }
                } else if (children.item(i).getLocalName().equals(strings[8])) {
                    BinaryDataElement binaryElement = BinaryDataElement.parse(children.item(i));
                    URI uri = binaryElement.getUri();
                    // Binary elements without a URI skip the duplicate check, so any number of
                    // them are accepted.
                    if (uri != null) {
                        if (!existing.contains(uri)) {
                            existing.add(uri);
                        } else {
                            throw new XmlException(strings[3] + uri + strings[2] + strings[7]);
                        }
                    }
                    binaryElements.add(binaryElement);
                }
        }
        transformChain.setUris(uris);
        transformChain.setElements(binaryElements);
        // This check runs after the loop, and with zero children the loop does nothing, so the
        // node is still set before the exception is thrown.
        if (children.getLength() == 0) throw new XmlException(strings[5]);
        return transformChain;
    }
}

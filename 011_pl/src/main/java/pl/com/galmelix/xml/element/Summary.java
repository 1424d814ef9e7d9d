package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Summary extends XmlNodeBase {
    public static final String ELEMENT_NAME;
    private ArrayList<URI> links = new ArrayList<URI>();
    private ArrayList<EncodedDataElement> entries = new ArrayList<EncodedDataElement>();
    private static final String[] STRINGS;

    static {
        String[] strings = new String[10];
        int count = unpack("", '\u0006', 34, strings, 0);
        unpack("", ')', 120, strings, count);
        STRINGS = strings;
        ELEMENT_NAME = STRINGS[1];
    }

    // Splits length-prefixed segments of data, decodes each into out from position on and returns the next free position.
    private static int unpack(String data, char firstLength, int key, String[] out, int position) {
        int length = firstLength;
        int index = -1;
        while (true) {
            index++;
            char[] chars = data.substring(index, index + length).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
                i++;
            } while (i < chars.length);
            out[position++] = new String(chars).intern();
            index += length;
            if (index >= data.length()) {
                return position;
            }
            length = data.charAt(index);
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 31;
            case 1:
                return 45;
            case 2:
                return 45;
            case 3:
                return 116;
            case 4:
                return 94;
            case 5:
                return 50;
            default:
                return 59;
        }
    }

    public List<URI> getLinks() {
        return links;
    }

    private void setLinks(List<URI> urls) {
        this.links.clear();
        this.links.addAll(urls);
    }

    public ArrayList<EncodedDataElement> getEntries() {
        return entries;
    }

    private void setEntries(ArrayList<EncodedDataElement> entries) {
        this.entries = entries;
    }

    public byte[] serialize(String namespace, String prefix) {
        XmlWriter xmlWriter = new XmlWriter(namespace, prefix);
        boolean enabled = AbstractEnvelope.isEnabled();
        xmlWriter.writePrefixed(STRINGS[5], valid);
        int i = 0;
        while (true) {
            if (i >= links.size()) {
                i = 0;
                break;
            }
            UriResource uriResource = new UriResource();
            uriResource.setIdentifier(links.get(i).toASCIIString());
            xmlWriter.writeRawBytes(uriResource.getBytes(namespace, prefix));
            i++;
            if (enabled) {
                break;
            }
        }
        while (true) {
            if (i >= entries.size()) {
                xmlWriter.writeOpenTag(STRINGS[1]);
                break;
            }
            EncodedDataElement encodedDataElement = new EncodedDataElement();
            encodedDataElement.setData(entries.get(i).getData());
            encodedDataElement.setUri(entries.get(i).getUri());
            xmlWriter.writeRawBytes(encodedDataElement.encrypt(namespace, prefix));
            i++;
            if (enabled) {
                break;
            }
        }
        return xmlWriter.getOutput();
    }

    public static Summary fromNode(Node node) throws XmlException {
        Summary summary = new Summary();
        summary.setNode(node);
        NodeList childNodes = node.getChildNodes();
        ArrayList<URI> links = new ArrayList<URI>();
        boolean enabled = AbstractEnvelope.isEnabled();
        ArrayList<EncodedDataElement> entries = new ArrayList<EncodedDataElement>();
        ArrayList<URI> seenUris = new ArrayList<URI>();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (enabled) {
                return summary;
            }
            String localName = childNodes.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            if (localName.equals(STRINGS[6])) {
                UriResource uriResource = UriResource.fromNode(childNodes.item(i));
                try {
                    links.add(uriResource.toUri());
                    if (seenUris.contains(uriResource.toUri())) {
                        throw new XmlException(STRINGS[8] + uriResource + STRINGS[0] + STRINGS[1]);
                    }
                    seenUris.add(uriResource.toUri());
                } catch (URISyntaxException e) {
                    throw new XmlException(STRINGS[7] + uriResource + STRINGS[3] + STRINGS[1]);
                }
            } else if (localName.equals(STRINGS[9])) {
                EncodedDataElement encodedDataElement = EncodedDataElement.fromNode(childNodes.item(i));
                URI uri = encodedDataElement.getUri();
                if (uri != null) {
                    if (seenUris.contains(uri)) {
                        throw new XmlException(STRINGS[2] + uri + STRINGS[3] + STRINGS[1]);
                    }
                    seenUris.add(uri);
                }
                entries.add(encodedDataElement);
            }
        }
        summary.setLinks(links);
        if (enabled) {
            return summary;
        }
        summary.setEntries(entries);
        if (childNodes.getLength() == 0) {
            throw new XmlException(STRINGS[4]);
        }
        return summary;
    }
}

package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements.UriResource;

public class NamedUri {
    private String name;
    private URI location;

    public static final String endTag;

    private static final String[] labels;

    static {
        // decodes the label table from two encoded blobs of length-prefixed parts
        String[] values = new String[6];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '\u0004';
        int pos = -1;
        int key = 32;
        boolean secondBlob = false;
        while (true) {
            pos++;
            values[count++] = decode(blob.substring(pos, pos + partLength), key);
            pos += partLength;
            if (pos < blobLength) {
                partLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            blob = "";
            blobLength = "".length();
            partLength = '\u0004';
            pos = -1;
            key = 27;
        }
        labels = values;
        endTag = labels[5];
    }

    public NamedUri(String name, URI location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public URI getLocation() {
        return this.location;
    }

    public void setLocation(URI location) {
        this.location = location;
    }

    public boolean matches(NamedUri other) {
        return this.locationEquals(other.location);
    }

    public boolean locationEquals(URI uri) {
        return this.location.equals(uri);
    }

    public Integer indexIn(List<NamedUri> list) {
        int flag = KeyCertInfo.getStateCode();
        for (int i = 0; i < list.size(); ++i) {
            int matched = list.get(i).matches(this) ? 1 : 0;
            // with a non-zero state flag the match result of the first element is returned
            if (flag != 0) {
                return matched;
            }
            if (matched != 0) {
                return i;
            }
        }

        return null;
    }

    public byte[] serialize(String indent) {
        XmlWriter wr = new XmlWriter("", indent);
        String[] lbls = labels;
        wr.writePrefixed(lbls[1], true);
        wr.writePrefixed(lbls[4], false);
        wr.writeEscaped(this.name);
        wr.writeOpenTag(lbls[4]);
        UriResource uri = new UriResource();
        uri.setUri(this.location.toASCIIString());
        wr.writeEscaped(uri.readBytes("", indent));
        wr.writeOpenTag(lbls[5]);
        return wr.getOutput();
    }

    public static NamedUri fromXml(Node node) {
        String name = null;
        URI location = null;
        int flag = KeyCertInfo.getState();
        NodeList children = node.getChildNodes();

        for (int idx = 0; idx < children.getLength(); ++idx) {
            try {
                String localName = children.item(idx).getLocalName();
                // a zero state flag stops reading after the first child
                if (flag == 0) {
                    break;
                }
                if (localName == null) {
                    continue;
                }

                if (localName.equals(labels[0])) {
                    String content = children.item(idx).getChildNodes().item(0).getNodeValue();
                    name = XmlSerializer.normalize(content);
                    continue;
                }

                if (localName.equals(labels[2])) {
                    try {
                        location = UriResource.fromNode(children.item(idx)).toUri();
                    } catch (Exception e) {
                        // an unreadable URI element is skipped
                    }
                    continue;
                }

                if (localName.equals(labels[3])) {
                    String localPath = XmlSerializer.normalize(children.item(idx).getChildNodes().item(0).getNodeValue());
                    location = (new File(localPath)).toURI();
                }
            } catch (XmlException e) {
                // an unreadable child element is skipped
            }
        }

        if (name != null && location != null) {
            return new NamedUri(name, location);
        } else {
            return null;
        }
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int j = 0;
        do {
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 54;
                    break;
                case 3:
                    mask = 126;
                    break;
                case 4:
                    mask = 26;
                    break;
                case 5:
                    mask = 88;
                    break;
                default:
                    mask = 88;
                    break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
        } while (j < chars.length);
        return new String(chars).intern();
    }

}

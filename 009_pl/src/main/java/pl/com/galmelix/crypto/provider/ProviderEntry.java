/*
 * Represents a named provider location as a name and URL, with reading and writing to XML and
 * matching against other entries. Entries match when their URL paths are equal, and indexOfMatch
 * uses this to find an entry's position in a list. toXml writes the name and only the URL path
 * under element names from the string table, and fromXml looks for the same table entries among a
 * node's children and rebuilds the location as a file URL.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderEntry {
    private String name;
    private URL location;
    private static final String[] decodedStrings;

    // Decodes the class's string table: length-prefixed chunks, each XOR-ed with a
    // position key and a per-part salt.
    static {
        String[] decoded = new String[6];
        int idx = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\003';
        int position = -1;
        int salt = 81;
        boolean secondPart = false;

        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int keyInt;
                switch (charIndex % 7) {
                    case 0:
                        keyInt = 98;
                        break;
                    case 1:
                        keyInt = 60;
                        break;
                    case 2:
                        keyInt = 75;
                        break;
                    case 3:
                        keyInt = 53;
                        break;
                    case 4:
                        keyInt = 1;
                        break;
                    case 5:
                        keyInt = 92;
                        break;
                    default:
                        keyInt = 13;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (salt ^ keyInt));
                charIndex++;
            } while (charIndex < chars.length);

            decoded[idx++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\004';
            position = -1;
            salt = 1;
        }
        decodedStrings = decoded;
    }
    /**
     * Table entry 2, the same one toXml writes as the closing tag of the enclosing element.
     */
    public static final String defaultName = decodedStrings[2];

    public ProviderEntry(String name, URL location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public URL getLocation() {
        return location;
    }

    public void setLocation(URL location) {
        this.location = location;
    }

    public boolean matches(ProviderEntry entry) {
        return matchesPath(entry.location);
    }

    /**
     * Only getPath() is compared, so URLs differing just in protocol, host or query still match.
     */
    public boolean matchesPath(URL url) {
        return location.getPath().equals(url.getPath());
    }

    /**
     * Scans in order and stops at the first match; index is bumped after each test, so a match at
     * position 2 leaves index at 3 and returns 2.
     */
    public Integer indexOfMatch(List<ProviderEntry> list) {
        int index = 0;
        boolean isMatched = false;
        boolean notInverted = KeyCertInfo.isNotInverted();

        while ((!isMatched) && (notInverted) && (index < list.size())) {
            isMatched = list.get(index).matches(this);
            index++;
        }

        // Returns null for no match, an empty list, or when KeyCertInfo.isNotInverted() is false,
        // since then the loop never runs.
        return isMatched ? new Integer(index - 1) : null;
    }

    public byte[] toXml(String indent) {
        new PublicProvider();
        XmlWriter writer = new XmlWriter("", indent);
        writer.writePrefixed(decodedStrings[3], true);

        // Name text goes under table entry 5 and path text under entry 0, the same entries fromXml
        // compares element names with.
        writer.writePrefixed(decodedStrings[4], false);
        writer.writeEscaped(name);
        writer.writeOpenTag(decodedStrings[5]);

        writer.writePrefixed(decodedStrings[1], false);
        // Only the path is stored; the protocol and host are lost, and fromXml treats the path as
        // a local file.
        writer.writeEscaped(location.getPath());
        writer.writeOpenTag(decodedStrings[0]);

        writer.writeOpenTag(decodedStrings[2]);
        return writer.getOutput();
    }

    public static ProviderEntry fromXml(Node node) {
        String entryName = null;
        String entryPath = null;
        NodeList nodes = node.getChildNodes();
        // When KeyCertInfo.isNotInverted() is false no children are read and the result is null.
        if (!KeyCertInfo.isNotInverted()) {
            return null;
        }
        for (int i = 0; i < nodes.getLength(); i++) {
            try {
                // getLocalName is null for text nodes and for nodes created without namespace
                // support; those children are skipped.
                String curElem = nodes.item(i).getLocalName();

                if (curElem == null)
                    continue;
                if (curElem.equals(decodedStrings[5])) {
                    // Only the first child node's value is read, and a later element of the same
                    // name overwrites an earlier one.
                    entryName =
                            XmlSerializer.passThrough(nodes.item(i).getChildNodes().item(0).getNodeValue());
                } else if (curElem.equals(decodedStrings[0])) {
                    entryPath =
                            XmlSerializer.passThrough(nodes.item(i).getChildNodes().item(0).getNodeValue());
                }
            } catch (XmlException e) {
                // a child that cannot be read is skipped
            }
        }
        // Both a name and a path are required; a missing one gives null rather than a partial
        // entry.
        if (entryName == null) return null;
        if (entryPath == null) return null;
        try {
            // toURI makes a relative path absolute against the current working directory; any
            // failure while building the URL yields null.
            return new ProviderEntry(entryName, new File(entryPath).toURI().toURL());
        } catch (Exception e) {
            return null;
        }
    }
}

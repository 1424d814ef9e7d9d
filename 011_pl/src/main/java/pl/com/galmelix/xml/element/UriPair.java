/*
 * Encodes and parses one source/target URI pair as an XML element. encode always writes the target
 * as a UriResource. When ControlFlags.isEnabled() is false, it also writes the source as a
 * Location if one is set, then closes the tag. fromNode does the reverse: it reads a UriResource
 * child into target and a Location child into source. UriMap calls both methods for each entry and
 * has to handle the source being null.
 */
package pl.com.galmelix.xml.element;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class UriPair extends XmlNodeBase {

    /**
     * Filled by the static block; index 0 is the element name and the other entries are child
     * names and pieces of error messages.
     */
    private static final String[] names;

    /**
     * Null means the pair has no source, which leads encode to skip the Location and leads UriMap
     * to build a source from the target.
     */
    private URI source = null;

    private URI target;

    public URI getSource() {
        return source;
    }

    public void setSource(URI source) {
        this.source = source;
    }

    public URI getTarget() {
        return target;
    }

    public void setTarget(URI target) {
        this.target = target;
    }

    public byte[] encode(String encoding, String newLine) {

        XmlWriter output = new XmlWriter(encoding, newLine);

        output.writePrefixed(names[0], valid);
        UriResource resource = new UriResource();
        // The target must already be set, because toASCIIString is called on it with no null
        // check.
        resource.setIdentifier(target.toASCIIString());
        boolean isEnabled = ControlFlags.isEnabled();
        // With the flag off, the element is written in full; with it on, only the resource bytes
        // follow the prefixed start and no tag is written after them.
        if (!isEnabled) {
            output.writeRawBytes(resource.getBytes(encoding, newLine));
            if (source != null) {
                Location location = new Location();
                location.setIdentifier(source.toASCIIString());
                output.writeRawBytes(location.toBytes(encoding, newLine));
            }
            output.writeOpenTag(names[0]);
        } else {
            output.writeRawBytes(resource.getBytes(encoding, newLine));
        }

        return output.getOutput();
    }

    public static final String TAG_NAME;

    /**
     * When several children share a name, the last one wins; a node with children but no matching
     * ones returns a pair whose target is still null.
     */
    public static UriPair fromNode(Node node) throws XmlException {
        UriPair result = new UriPair();
        boolean isEnabled = ControlFlags.isEnabled();
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            // With the flag set no child is read
            if (isEnabled) {
                break;
            }
            String localName = list.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            // A target string that fails to parse as a URI becomes an XmlException whose message
            // includes the resource.
            if (localName.equals(names[6])) {
                UriResource tmpResource = UriResource.fromNode(list.item(i));
                try {
                    result.setTarget(tmpResource.toUri());
                } catch (URISyntaxException ex) {
                    throw new XmlException(names[8] + tmpResource + names[7] + names[3]);
                }
            } else if (list.item(i).getLocalName().equals(names[2])) {
                Location tmpLocation = Location.parse(list.item(i));
                try {
                    result.setSource(tmpLocation.getUri());
                } catch (URISyntaxException ex) {
                    throw new XmlException(names[5] + tmpLocation + names[1] + names[0]);
                }
            }
        }
        // The check runs after the loop, so a node with no children fails even when the flag makes
        // the loop skip everything.
        if (list.getLength() == 0) {
            throw new XmlException(names[4]);
        }
        return result;
    }

    static {
        // Decodes the string table: two encoded blocks, each made of length-prefixed chunks
        String[] strings = new String[9];
        int strIdx = 0;
        String encoded = "";
        int len = encoded.length();
        // The first block starts with a 14-character chunk under key 11; its masks also repeat
        // every seven positions.
        int sublen = 14;
        int key = 11;
        int pos = -1;
        boolean lastBlock = false;
        while (true) {
            char[] chars = encoded.substring(++pos, pos + sublen).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 115;
                        break;
                    default:
                        mask = 11;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            strings[strIdx++] = new String(chars).intern();
            pos += sublen;
            if (pos < len) {
                // As in UriMap, the character after a chunk gives the length of the next chunk.
                sublen = encoded.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            encoded = "";
            len = encoded.length();
            pos = -1;
            sublen = 6;
            key = 40;
        }
        names = strings;
        // UriMap uses this same entry through TAG_NAME when it matches child elements by name.
        TAG_NAME = names[0];
    }

}

/*
 * Reads and writes one XML list element whose children are resources or embedded files, on top of
 * the Resources base class. A static initializer fills a private five-entry string table once when
 * the class loads. The public tag, the two child names parseNode accepts, the element name toBytes
 * writes and the empty-element message are all taken from that table by index. parseNode creates
 * an instance and lets initFromNode read the element itself. It then scans the child nodes, hands
 * the first recognised child to ResourceElement or EmbeddedFile, and rejects an element that has
 * no child nodes.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ChannelList extends Resources
{
    /**
     * Assigned once, from table slot 0, at the end of the static initializer.
     */
    public static final String tag;

    /**
     * Slot 0 backs tag, slots 2 and 1 are the resource and embedded-file child names, slot 3 names
     * the element toBytes writes, and slot 4 is the message for a childless element.
     */
    private static final String[] table;

    // Decodes the string table.
    static {
        // Room for five entries across both passes; a sixth chunk would overflow this array.
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        // Length of the first chunk only; each later chunk's length is the char stored just before
        // it.
        char chunkLength = '\u0011';
        // Starts at -1 so the pre-increment lands on index 0 for the first chunk and steps over
        // the length char for later ones.
        int pos = -1;

        outer:
        while (true) {
            // Key for the first pass; the second pass uses 122 instead.
            int key = 123;
            ++pos;
            String chunk = encoded.substring(pos, pos + chunkLength);
            // -1 marks the first pass; the inner loop sets 0 once the second pass begins.
            int mode = -1;

            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;

                do {
                    int mask;
                    // The mask repeats every 7 chars, so index 8 gets the same mask as index 1
                    // (71).
                    switch (index % 7) {
                        case 0:
                            mask = 78;
                            break;
                        case 1:
                            mask = 71;
                            break;
                        case 2:
                            mask = 45;
                            break;
                        case 3:
                            mask = 108;
                            break;
                        case 4:
                            mask = 57;
                            break;
                        case 5:
                            mask = 103;
                            break;
                        default:
                            mask = 21;
                            break;
                    }

                    // XOR with key ^ mask is its own inverse, so the same step restores each char
                    // from its stored form.
                    chars[index] = (char)(chars[index] ^ (key ^ mask));
                    ++index;
                } while (index < chars.length);

                // Interning lets equal table values share one instance.
                String value = (new String(chars)).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        // Moves past the chunk; if input remains, the char at pos is the next
                        // length and the next chunk starts at pos + 1.
                        if ((pos += chunkLength) < length) {
                            chunkLength = encoded.charAt(pos);
                            break;
                        }

                        // Second pass exhausted: the collected entries become the table and both
                        // loops end.
                        table = decoded;
                        tag = table[0];
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < length) {
                            chunkLength = encoded.charAt(pos);
                            // Restarts the outer loop, which resets key to 123 for the next
                            // first-pass chunk.
                            continue outer;
                        }

                        // First pass exhausted: switch to the second input and reset length and
                        // position before reading its first chunk below.
                        encoded = "";
                        length = encoded.length();
                        chunkLength = '\u0011';
                        pos = -1;
                        break;
                }

                key = 122;
                ++pos;
                chunk = encoded.substring(pos, pos + chunkLength);
                mode = 0;
            }
        }
    }

    /**
     * The element name comes from table slot 3; prefix and namespace go straight to encodeElement
     * in Resources.
     */
    @Override public byte[] toBytes(String prefix, String namespace) {
        return this.encodeElement(table[3], prefix, namespace);
    }


    /**
     * Reads the Node to create the object.
     */
    public static ChannelList parseNode(Node e) throws XmlException {
        ChannelList _this = new ChannelList();
        // The element's own data is read before any child is looked at.
        _this.initFromNode(e);

        // If this returns null, the scan below exits before reading any child, leaving only the
        // empty-children check.
        String[] flags = Resources.controlFlags();

        NodeList children = e.getChildNodes();
        int index = 0;

        NodeList list;
        while (true) {
            // Leaving this block ends the scan, also after the first recognised child.
            scan:
            {
                if (index < children.getLength()) {
                    try {
                        next:
                        {
                            String localName;
                            read:
                            {
                                list = children;
                                if (flags == null) {
                                    break;
                                }

                                localName = list.item(index).getLocalName();
                                if (flags == null) {
                                    break read;
                                }

                                // Non-element DOM nodes such as text can have a null local name;
                                // they skip straight to the index increment.
                                if (localName == null && flags != null) {
                                    break next;
                                }

                                localName = children.item(index).getLocalName();
                            }

                            boolean matches;
                            check:
                            {
                                // Tested first, so a child named as in slot 2 is read as a
                                // resource and never tried as an embedded file.
                                matches = localName.equals(table[2]);
                                if (flags == null) {
                                    break check;
                                }

                                if (matches) {
                                    ResourceElement resource = ResourceElement.parseResource(children.item(index));
                                    _this.addResource(resource);
                                    if (flags != null) {
                                        // Only the first recognised child is added; leaving the
                                        // block ends the whole scan.
                                        break scan;
                                    }
                                }

                                matches = children.item(index).getLocalName().equals(table[1]);
                            }

                            if (matches) {
                                EmbeddedFile file = EmbeddedFile.fromNode(children.item(index));
                                _this.addEmbeddedFile(file);
                                if (flags != null) {
                                    break scan;
                                }
                            }
                        }

                        // Unnamed or unrecognised children land here and the scan moves to the
                        // next index.
                        ++index;
                        if (flags == null) {
                            break scan;
                        }

                        continue;
                    } catch (XmlException ex) {
                        // wrap hands back the same exception, so errors from the child readers
                        // reach the caller unchanged.
                        throw wrap(ex);
                    }
                }
            }

            list = children;
            break;
        }

        try {
            // Counts every child node, text included, so an element holding only whitespace passes
            // even though nothing was added.
            if (list.getLength() == 0) {
                throw new XmlException(table[4]);
            }

            return _this;
        } catch (XmlException ex) {
            throw wrap(ex);
        }
    }

    /**
     * Returns its argument as is.
     */
    private static XmlException wrap(XmlException ex) {
        return ex;
    }
}

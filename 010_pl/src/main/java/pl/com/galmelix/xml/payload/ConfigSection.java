/*
 * Reads and writes one XML element that extends the resource container: parse walks a DOM node's
 * children and fills in resources, embedded files and a folder-list header, and toBytes serializes
 * them back in a fixed order. Both methods consult the shared pending array held by Header, and
 * when it is non-null parse reads no children and toBytes skips the prefixed attribute and the
 * resource branch. A static initializer builds the label table that both methods match against, so
 * the class is usable only after that block finishes.
 */
package pl.com.galmelix.xml.payload;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.elements2.EmbeddedFile;
import pl.com.galmelix.xml.elements2.FolderList;
import pl.com.galmelix.xml.elements2.ResourceElement;
import pl.com.galmelix.xml.elements2.Resources;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ConfigSection extends Resources {
    /**
     * Element name closed by toBytes; it is assigned the last label, labels[5].
     */
    public static final String tagName;
    /**
     * Six labels: [0] error text for empty nodes, [1] embedded-file child, [2] resource child, [3]
     * folder-list child, [4] prefixed attribute name, [5] tag name.
     */
    private static final String[] labels;

    // Decodes the labels used when reading and writing this element.
    static {
        String[] parts = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first chunk; afterwards each chunk length is read from the character that
        // follows the previous chunk.
        char chunkLength = '-';
        int offset = -1;
        outer: while (true) {
            int seed = 58;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int nextMode = -1;
            while (true) {
                int mode = nextMode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int key = seed;
                boolean checkDone;
                // Chunks of more than one character check the index before transforming, shorter
                // ones transform first; either way every character is transformed once before the
                // decoded string is stored.
                if (charCount <= 1) {
                    checkDone = false;
                } else {
                    checkDone = true;
                }
                while (true) {
                    if (checkDone) {
                        if (charCount <= index) {
                            String decoded = new String(chars).intern();
                            // Mode -1 covers the first source: each result is stored and the next
                            // chunk is read via continue outer; when that source runs out, the
                            // loop switches to a second source with seed 34 and mode 0, whose end
                            // publishes parts as labels.
                            switch (mode) {
                                case 0:
                                    parts[count++] = decoded;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        break;
                                    }
                                    labels = parts;
                                    tagName = labels[5];
                                    break outer;
                                default:
                                    parts[count++] = decoded;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\u0010';
                                    offset = -1;
                                    break;
                            }
                            seed = 34;
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            nextMode = 0;
                            break;
                        }
                        checkDone = false;
                        continue;
                    }
                    int mask = key;
                    char[] target = chars;
                    int position = index;
                    while (true) {
                        char current = target[position];
                        int salt;
                        // The salt cycles through seven values by character position, so positions
                        // 0 and 7 share a salt.
                        switch (index % 7) {
                            case 0:
                                salt = 58;
                                break;
                            case 1:
                                salt = 116;
                                break;
                            case 2:
                                salt = 67;
                                break;
                            case 3:
                                salt = 123;
                                break;
                            case 4:
                                salt = 111;
                                break;
                            case 5:
                                salt = 41;
                                break;
                            default:
                                salt = 57;
                                break;
                        }
                        target[position] = (char) (current ^ (mask ^ salt));
                        index++;
                        // The key comes from the seed, 58 or 34, so it is never zero and the inner
                        // loop always exits after one character.
                        if (key != 0) {
                            checkDone = true;
                            break;
                        }
                        mask = key;
                        target = chars;
                        position = key;
                    }
                }
            }
        }
    }

    /**
     * Must be set before toBytes, which calls its toBytes unconditionally.
     */
    private FolderList header = null;

    public ConfigSection() {
        super();
    }

    public FolderList getHeader() {
        return header;
    }

    public void setHeader(FolderList header) {
        this.header = header;
    }


    @Override
    public byte[] toBytes(String name, String namespace) {
        XmlWriter xw = new XmlWriter(name, namespace);
        XmlElement[] pending = Header.getPending();
        // Only when no pending array exists is the attribute written and the resource preferred;
        // otherwise only the embedded file is written, so it must exist.
        if (pending == null) {
            xw.writePrefixed(labels[4], valid);
            if (getResource() != null) {
                xw.writeRawBytes(getResource().loadBytes(name + "", namespace));
            } else {
                xw.writeRawBytes(getEmbeddedFile().writeTo(name + "", namespace));
            }
        } else {
            xw.writeRawBytes(getEmbeddedFile().writeTo(name + "", namespace));
        }
        xw.writeRawBytes(header.toBytes(name + "", namespace));
        // Written last, after the header bytes.
        xw.writeOpenTag(labels[5]);
        return xw.getOutput();
    }

    public static ConfigSection parse(Node node) throws XmlException {
        ConfigSection configSection = new ConfigSection();
        configSection.initFromNode(node);
        // Read once before the loop, so a non-null pending array stops every child from being
        // read, and the node still returns with only initFromNode's data.
        XmlElement[] pending = Header.getPending();
        NodeList nodes = node.getChildNodes();
        for (int n = 0; n < nodes.getLength() && pending == null; ++n) {
            // Children without a local name, such as text or comment nodes, are skipped.
            if (nodes.item(n).getLocalName() == null) continue;
            String local = nodes.item(n).getLocalName();
            if (local.equals(labels[2])) {
                ResourceElement multipart = ResourceElement.parseResource(nodes.item(n));
                configSection.addResource(multipart);
                continue;
            } else if (nodes.item(n).getLocalName().equals(labels[1])) {
                EmbeddedFile fo = EmbeddedFile.fromNode(nodes.item(n));
                configSection.addEmbeddedFile(fo);
                continue;
            } else if (nodes.item(n).getLocalName().equals(labels[3])) {
                // Later folder-list children replace earlier ones, since setHeader keeps only one.
                FolderList fl = FolderList.parseNode(nodes.item(n));
                configSection.setHeader(fl);
                continue;
            }
        }
        // Counts every child node, text included, and runs after the loop, so a node with only
        // whitespace text passes this check.
        if (nodes.getLength() == 0) {
            throw new XmlException(labels[0]);
        }
        return configSection;
    }
}

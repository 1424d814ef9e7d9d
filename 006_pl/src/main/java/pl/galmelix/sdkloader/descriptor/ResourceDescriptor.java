/*
 * Describes one library resource by its file name, location, version, architecture type and a
 * derived hash, read from an XML DOM node. parse walks the node's child elements, matches each
 * local name against entries of the decoded strings table, fills the fields through the setters,
 * and then calls computeHash so the hash covers the final values. toString2 writes the fields back
 * out as text built from pieces of the same table. The static flag is shared by all instances and
 * read at the start of most methods; when it is nonzero several branches are skipped.
 */
package pl.galmelix.sdkloader.descriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.applet.CryptoApplet;
import pl.galmelix.sdkloader.hash.DigestAlgorithm;
import pl.galmelix.sdkloader.hash.DigestUtils;
import pl.galmelix.sdkloader.xml.LibraryManifest;

public class ResourceDescriptor {
    private String fileName = null;
    private String location = null;
    private String version = null;
    /**
     * ANY is both the default and the value setType uses for null; getBaseName and toString2 treat
     * it as having no architecture part.
     */
    private Arch type = Arch.ANY;
    private String hash = null;
    /**
     * computeHash increments this whenever CryptoApplet.flag is true, which changes how later
     * calls on every instance behave.
     */
    public static int flag;
    private static final String[] strings;

    // Decodes the string table: length-prefixed chunks, each XOR-ed with a 7-value key.
    static {
        // Eighteen slots, matching the highest index used below, 17.
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 8;
        int pos = -1;
        boolean lastPass = false;
        while (true) {
            // pos starts at -1 and, after each chunk, points at the length character, so this
            // increment moves past it to the next chunk's first character.
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 109;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 84;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                // The character right after a chunk gives the length of the next chunk.
                chunkLength = data.charAt(pos);
            } else if (!lastPass) {
                // After the first data run is exhausted, a second run is decoded with an initial
                // chunk length of 4; the loop ends when that run is exhausted too.
                data = "";
                dataLength = "".length();
                chunkLength = 4;
                pos = -1;
                lastPass = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    public ResourceDescriptor() {
    }

    public ResourceDescriptor(File file) throws FileNotFoundException {
        super();
        // Only the name without its directory is kept; the other fields stay at their defaults and
        // no hash is computed.
        this.fileName = file.getName();
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    // Returns the file name with the last occurrence of the type name removed.
    public String getBaseName() {
        int flag = ResourceDescriptor.flag;
        String name = this.fileName;
        // With flag zero, an UNKNOWN type also leaves the name unchanged, because it is the type
        // skipped below.
        if (flag == 0 && this.type == Arch.ANY) {
            return name;
        }
        Arch skipped = flag != 0 ? Arch.ANY : Arch.UNKNOWN;
        if (this.type != skipped) {
            String suffix = "" + this.type.toString();
            if (flag != 0) {
                return name;
            }
            // Example: name "XYZaXYZb" with type text "XYZ" gives "XYZab", since only the last
            // occurrence is cut out.
            int index = name.lastIndexOf(suffix);
            if (index >= 0) {
                name = name.substring(0, index) + name.substring(index + suffix.length());
            }
        }
        return name;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Arch getType() {
        return this.type;
    }

    /**
     * Maps null to ANY, otherwise looks the name up with Arch.fromName and rejects an UNKNOWN
     * result with strings[12] as the message format; with flag nonzero the type is left as it was,
     * and the exception is thrown only if it is already UNKNOWN.
     */
    public void setType(String name) {
        int flag = ResourceDescriptor.flag;
        if (flag == 0) {
            if (name == null) {
                this.type = Arch.ANY;
                return;
            }
            this.type = Arch.fromName(name);
        }
        if (this.type == Arch.UNKNOWN) {
            throw new IllegalArgumentException(String.format(ResourceDescriptor.strings[12], name));
        }
    }

    public String getHash() {
        return this.hash;
    }

    private void setHash(String hash) {
        this.hash = hash;
    }

    public void computeHash() {
        // The digest covers file name, location, version and type text in this order, so changing
        // any of them afterwards leaves the stored hash out of date until this is called again.
        byte[] digest = DigestUtils.digestStrings(DigestAlgorithm.SHA1, new String[]{this.getFileName(), this.getLocation(), this.getVersion(), this.getType().toString()});
        int flag = ResourceDescriptor.flag;
        // The stored hash is the strings[3] prefix followed by the hex form of the SHA-1 digest.
        this.setHash(ResourceDescriptor.strings[3] + DigestUtils.toHex(digest));
        if (CryptoApplet.flag) {
            ++flag;
            ResourceDescriptor.flag = flag;
        }
    }

    public String toString2() {
        StringBuilder builder = new StringBuilder();
        int flag = ResourceDescriptor.flag;
        builder.append(ResourceDescriptor.strings[15]);
        builder.append(ResourceDescriptor.strings[5] + this.fileName + ResourceDescriptor.strings[10]);
        if (flag == 0) {
            // Either the location or the version is written, never both.
            if (this.location != null) {
                builder.append(ResourceDescriptor.strings[14] + this.location + ResourceDescriptor.strings[17]);
            } else {
                builder.append(ResourceDescriptor.strings[9] + this.version + ResourceDescriptor.strings[0]);
            }
        }
        // The type part is written only when it is not ANY.
        if ((flag != 0 || this.type != null) && this.type != Arch.ANY) {
            builder.append(ResourceDescriptor.strings[7] + this.type + ResourceDescriptor.strings[4]);
        }
        builder.append(ResourceDescriptor.strings[8]);
        return builder.toString();
    }

    public static ResourceDescriptor parse(Node node) throws Exception {
        ResourceDescriptor descriptor = new ResourceDescriptor();
        int flag = ResourceDescriptor.flag;
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            // With flag nonzero the first child returns the descriptor as it is, without a hash; a
            // node with no children still reaches computeHash.
            if (flag != 0) {
                return descriptor;
            }
            String localName = child.getLocalName();
            // Nodes without a local name, such as text nodes, are skipped.
            if (localName == null) {
                continue;
            }
            if (localName.equals(ResourceDescriptor.strings[11])) {
                // Only the first child's value is read; an empty element leaves the field at its
                // current value.
                Node valueNode = child.getChildNodes().item(0);
                if (valueNode != null) {
                    String nodeValue = valueNode.getNodeValue();
                    String name = new File(nodeValue).getName();
                    // The extension runs from the last occurrence of character code 46 to the end,
                    // upper-cased; a name without that character makes substring throw
                    // StringIndexOutOfBoundsException, which leaves parse.
                    String extension = name.toUpperCase().substring(name.lastIndexOf(46));
                    if (!Arrays.asList(LibraryManifest.keys).contains(extension)) {
                        System.out.println(ResourceDescriptor.strings[1] + nodeValue);
                        // An unlisted extension makes parse return null instead of a descriptor.
                        return null;
                    }
                    // Only the bare file name is kept.
                    if (!nodeValue.equalsIgnoreCase(name)) {
                        System.out.println(ResourceDescriptor.strings[13] + nodeValue);
                        nodeValue = name;
                    }
                    descriptor.setFileName(nodeValue);
                }
            } else if (localName.equals(ResourceDescriptor.strings[16])) {
                Node valueNode = child.getChildNodes().item(0);
                if (valueNode != null) {
                    descriptor.setVersion(valueNode.getNodeValue());
                }
            } else if (localName.equals(ResourceDescriptor.strings[2])) {
                Node valueNode = child.getChildNodes().item(0);
                if (valueNode != null) {
                    descriptor.setLocation(valueNode.getNodeValue());
                }
            } else if (localName.equals(ResourceDescriptor.strings[6])) {
                Node valueNode = child.getChildNodes().item(0);
                if (valueNode != null) {
                    descriptor.setType(valueNode.getNodeValue());
                }
            }
        }
        // Runs after every child is read, so the hash reflects whichever elements were present,
        // including a descriptor that got no file name.
        descriptor.computeHash();
        return descriptor;
    }
}

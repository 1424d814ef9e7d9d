package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class LibraryEntry {

    private String name;
    private URL location;
    private static final String[] stringTable;

    public static final String defaultLabel;

    static {
        // the table is stored as two encoded strings of length-prefixed chunks
        final String[] table = new String[6];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int chunkLength = '\u0003';
        int offset = -1;
        int mask = 56;
        boolean lastPart = false;
        while (true) {
            offset++;
            final char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                final int key;
                switch (index % 7) {
                    case 0:
                        key = 31;
                        break;
                    case 1:
                        key = 58;
                        break;
                    case 2:
                        key = 49;
                        break;
                    case 3:
                        key = 46;
                        break;
                    case 4:
                        key = 118;
                        break;
                    case 5:
                        key = 12;
                        break;
                    default:
                        key = 50;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ key));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < length) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunkLength = '\b';
            offset = -1;
            mask = 44;
            lastPart = true;
        }
        stringTable = table;
        defaultLabel = stringTable[1];
    }

    public LibraryEntry(final String name, final URL location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public URL getLocation() {
        return this.location;
    }

    public void setLocation(final URL location) {
        this.location = location;
    }

    public boolean sameLocation(final LibraryEntry libraryEntry) {
        return this.samePath(libraryEntry.location);
    }

    public boolean samePath(final URL url) {
        return this.location.getPath().equals(url.getPath());
    }

    public Integer indexOf(final List<LibraryEntry> list) {
        boolean found = false;
        int i = 0;
        while (!found && i < list.size()) {
            found = list.get(i).sameLocation(this);
            ++i;
        }
        return found ? new Integer(i - 1) : null;
    }

    public byte[] toBytes(String enc) {
        final PublicProvider publicProvider = new PublicProvider();
        final XmlWriter xmlWriter = new XmlWriter("", enc);
        xmlWriter.writePrefixed(LibraryEntry.stringTable[4], true);
        xmlWriter.writePrefixed(LibraryEntry.stringTable[3], false);
        xmlWriter.writeEscaped(this.name);
        xmlWriter.writeOpenTag(LibraryEntry.stringTable[3]);
        xmlWriter.writePrefixed(LibraryEntry.stringTable[0], false);
        xmlWriter.writeEscaped(this.location.getPath());
        xmlWriter.writeOpenTag(LibraryEntry.stringTable[0]);
        xmlWriter.writeOpenTag(LibraryEntry.stringTable[1]);
        return xmlWriter.getOutput();
    }

    public static LibraryEntry parse(final Node node) {
        try {
            String entryName = null;
            String path = null;
            final NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                try {
                    final String localName = childNodes.item(i).getLocalName();
                    if (localName == null) {
                        continue;
                    }
                    if (localName.equals(LibraryEntry.stringTable[5])) {
                        entryName = DomSerializer.identity(childNodes.item(i).getChildNodes().item(0).getNodeValue());
                    } else if (localName.equals(LibraryEntry.stringTable[2])) {
                        path = DomSerializer.identity(childNodes.item(i).getChildNodes().item(0).getNodeValue());
                    }
                } catch (XmlException ignored) {
                    // values that cannot be decoded are skipped
                }
            }
            if (entryName == null || path == null) {
                return null;
            }
            return new LibraryEntry(entryName, new File(path).toURI().toURL());
        } catch (Exception ex2) {
            return null;
        }
    }

}

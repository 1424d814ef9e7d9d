/*
 * Holds a table of old-to-new URIs and converts it to and from XML: encode writes one UriEntry per
 * map entry, and parse collects UriEntry children into a new HashMap. Like UriEntry, both methods
 * check AbstractMessage.getKeyTable(); a non-null result stops encode after the first entry and
 * leaves parse with an empty map. ELEMENT_NAME is NAMES[4], taken from the table the static
 * initializer fills.
 */
package pl.com.galmelix.xml.elements;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * A list of {@code URI} mappings between an old id and a new id.
 */
public class UriMap extends XmlElement {
    /**
     * Set from NAMES[4] once the static table is filled.
     */
    public static final String ELEMENT_NAME;

    /**
     * Maps old URIs to new ones.
     */
    private Map<URI, URI> mappings = null;

    private static final String[] NAMES;

    public UriMap() {
        mappings = new HashMap<>();
    }

    // Decodes the string table.
    static {
        // Six entries, filled in the same way as in UriEntry, but with seeds 114 and 93, a
        // second-source length of 13 and a different seven-position key.
        String[] keys = new String[6];
        int tablePos = 0;
        String decnames = "";
        int decnames_l = "".length();
        int namelength = 14;
        int position = -1;
        namemadness: while(true){
            int seedconst = 114;
            String name = decnames.substring(++position, position + namelength);
            int mergecode = -1;
            while(true) {
                char[] nameArr = name.toCharArray();
                int charPos = 0;
                do {
                    nameArr[charPos] ^= seedconst ^ ((charPos % 7) == 0 ? 61 : ((charPos % 7) == 1 ? 10 : ((charPos % 7) == 2 ? 84 : ((charPos % 7) == 3 ? 19 : ((charPos % 7) == 4 ? 71 : ((charPos % 7) == 5 ? 117 : 14))))));
                } while (++charPos < nameArr.length);
                String fixedname = new String(nameArr).intern();
                keys[tablePos++] = fixedname;
                position += namelength;
                switch (mergecode) {
                    case 0: {
                        if (position < decnames_l) {
                            namelength = decnames.charAt(position);
                            break;
                        }
                        break namemadness;
                    }
                    default: {
                        if (position < decnames_l) {
                            namelength = decnames.charAt(position);
                            continue namemadness;
                        }
                        decnames = "";
                        decnames_l = "".length();
                        namelength = 13;
                        position = -1;
                        break;
                    }
                }
                seedconst = 93;
                name = decnames.substring(++position, position + namelength);
                mergecode = 0;
            }
        }
        NAMES = keys;
        ELEMENT_NAME = NAMES[4];
    }

    public Map<URI, URI> getMappings() {
        // Returns the stored map itself, so changes made by the caller change what encode writes.
        return mappings;
    }

    public void setMappings(Map<URI, URI> mappings) {
        this.mappings = mappings;
    }

    public byte[] encode(String charset, String lineEnding) {
        final int[] accessTree = AbstractMessage.getKeyTable();
        XmlWriter writer = new XmlWriter(charset, lineEnding);
        // Entries follow the map's iteration order, which is unspecified for the default HashMap.
        writer.writePrefixed(NAMES[3], dirty);
        for (Map.Entry<URI, URI> entry : mappings.entrySet()) {
            UriEntry uriEntry = new UriEntry();
            uriEntry.setFrom(entry.getKey());
            uriEntry.setTo(entry.getValue());
            writer.writeRawBytes(uriEntry.encode(charset, lineEnding));

            // With a non-null key table, only the first entry is written and the tag at the end is
            // skipped.
            if (accessTree != null) {
                return writer.getOutput();
            }
        }

        writer.writeOpenTag(ELEMENT_NAME);
        return writer.getOutput();
    }

    public static UriMap parse(Node rootNode) throws XmlException {
        UriMap map = new UriMap();
        final int[] accessTree = AbstractMessage.getKeyTable();
        // Keeps the source node on the element before its children are read.
        map.setNode(rootNode);
        NodeList nodes = rootNode.getChildNodes();
        Map<URI, URI> mappingTable = new HashMap<>();
        for (int i = 0; accessTree == null && i < nodes.getLength(); i++) {
            if (nodes.item(i).getLocalName() == null && accessTree == null) continue;
            if (nodes.item(i).getLocalName().equals(NAMES[0]) || accessTree != null) {
                UriEntry element = UriEntry.parse(nodes.item(i));
                URI keyCopy = element.getFrom();
                URI valueCopy = element.getTo();
                // An entry without a source is keyed by a URI built from its target through
                // ByteUtils.toUriString; a later entry with the same key replaces the earlier one.
                if (keyCopy == null || accessTree != null) try {
                    keyCopy = new URI(ByteUtils.toUriString(valueCopy));
                } catch (URISyntaxException e) {
                    throw new XmlException(NAMES[1] + element + NAMES[5] + NAMES[4]);
                }
                mappingTable.put(keyCopy, valueCopy);
            }
        }

        // Returns before setMappings, so the result keeps the empty map from the constructor.
        if (accessTree != null) {
            return map;
        }

        map.setMappings(mappingTable);

        // Only a root with no child nodes is rejected, and that happens after the mappings are
        // stored.
        if (nodes.getLength() == 0) throw new XmlException(NAMES[2]);

        return map;
    }
}

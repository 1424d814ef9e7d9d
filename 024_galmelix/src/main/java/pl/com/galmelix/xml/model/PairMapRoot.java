/*
 * Reads a DOM element into a PairMapRoot, collecting key/value pairs from child elements parsed by
 * PairEntry.parse into one map. parse rejects an element whose local name differs from the decoded
 * table entry by throwing XmlException. It then walks the children only when AttrEntry.getMarker()
 * returns non-null. The static block fills strings and tagName when the class loads.
 */
package pl.com.galmelix.xml.model;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * XML element holding a map of key/value entries read from its child elements.
 */

public class PairMapRoot extends XmlNodeBase {
    public static final String tagName;

    /**
     * Empty by default, so an early return still leaves getEntries non-null.
     */
    private HashMap<String, String> entries = new HashMap<String, String>();

    public HashMap<String, String> getEntries() {
        return entries;
    }

    public void setEntries(HashMap<String, String> entries) {
        this.entries = entries;
    }

    public static PairMapRoot parse(Node n) throws Exception {
        String judge = AttrEntry.getMarker();
        PairMapRoot root = new PairMapRoot();
        // Runs before the marker is consulted, so the name is always checked.
        if (!n.getLocalName().equals(strings[0])) {
            throw new XmlException(strings[3]);
        }
        HashMap<String, String> hashMap = new HashMap<String, String>();
        NodeList subCollection = n.getChildNodes();
        for (int i1 = 0; i1 < subCollection.getLength(); ++i1) {
            Node subCollectionItem = subCollection.item(i1);
            try {
              // Without a marker the element is returned with no entries set
              if (judge == null) {
                return root;
              }
              String lName = subCollectionItem.getLocalName();
              // Children without a local name, such as text or comments, are skipped.
              if (lName != null) {
                lName = subCollectionItem.getLocalName();
                if (lName.equals(strings[1])) {
                  PairEntry pair = PairEntry.parse(subCollectionItem);
                  // HashMap.put keeps only the last value for a repeated key.
                  hashMap.put(pair.getKey(), pair.getValue());
                }
              }
            }
            catch (Exception variable) {
               // unwrap returns its argument, so the exception from PairEntry.parse propagates
               // unchanged.
               throw unwrap(variable);
            }
        }
        root.setEntries(hashMap);
        return root;
    }

    private static Exception unwrap(Exception e) { return e; }


    private static final String[] strings;

    // Decodes the class's string table
    static {
        // Four slots, one per decoded chunk over both passes.
        String[] data = new String[4];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int chunkLength = 7;
        int offset = -1;
        int mask = 13;
        boolean lastBlob = false;
        while (true) {
            offset++;
            char[] chars = blob.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int salt;
                switch (index % 7) {
                    case 0: salt = 96; break;
                    case 1: salt = 22; break;
                    case 2: salt = 62; break;
                    case 3: salt = 58; break;
                    case 4: salt = 28; break;
                    case 5: salt = 98; break;
                    default: salt = 83; break;
                }
                // Each char is XORed with mask ^ salt, and the salt repeats every seven positions.
                chars[index] = (char) (chars[index] ^ (mask ^ salt));
                index++;
            } while (index < chars.length);
            data[count++] = new String(chars).intern();
            // The char after each chunk gives the next chunk's length; the second pass uses its
            // own length and mask, then the loop stops.
            if ((offset += chunkLength) < blobLength) {
                chunkLength = blob.charAt(offset);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = 7;
            offset = -1;
            mask = 54;
            lastBlob = true;
        }
        strings = data;
        tagName = strings[2];
    }
}

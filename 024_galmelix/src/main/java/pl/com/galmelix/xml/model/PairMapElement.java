/*
 * Reads a DOM element into a PairMapElement whose entries map collects key/value pairs from its
 * child elements, each parsed by AttrEntry.parse. parse checks the element's local name against
 * the decoded table and throws XmlException if it differs. It reads the children only when
 * AttrEntry.getMarker() returns non-null. The static block fills strings and tagName when the
 * class loads, before parse can run.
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

public class PairMapElement extends XmlNodeBase {
    public static final String tagName;

    /**
     * Starts as an empty map, so an element returned before setEntries still gives a non-null map
     * from getEntries.
     */
    private HashMap<String, String> entries = new HashMap<String, String>();

    /**
     * Returns the field itself, so changes made by callers show up in this element.
     */
    public HashMap<String, String> getEntries() {
        return entries;
    }

    public void setEntries(HashMap<String, String> entries) {
        this.entries = entries;
    }

    public static PairMapElement parse(Node n) throws Exception {
        String verify = AttrEntry.getMarker();
        // The name is checked before the marker is used, so a wrong element fails even when the
        // marker is null.
        if (n.getLocalName().equals(strings[1])) {
            PairMapElement helper = new PairMapElement();
            HashMap<String, String> hashMap = new HashMap<String, String>();
            NodeList innerCollection = n.getChildNodes();
            for (int i1 = 0; i1 < innerCollection.getLength(); ++i1) {
              try {
                Node innerCollectionItem = innerCollection.item(i1);
                try {
                  // Without a marker the element is returned with no entries set
                  if (verify == null) {
                    return helper;
                  }
                  String lName = innerCollectionItem.getLocalName();
                  // Null local names such as text or comment nodes are skipped; element children
                  // not matching strings[3] are ignored.
                  if (lName != null) {
                    lName = innerCollectionItem.getLocalName();
                    if (lName.equals(strings[3])) {
                      AttrEntry pair = AttrEntry.parse(innerCollectionItem);
                      // A repeated key overwrites the earlier value, so with two entries keyed the
                      // same, the later one in document order wins.
                      hashMap.put(pair.getKey(), pair.getValue());
                    }
                  }
                }
                catch (Exception variable) {
                   // unwrap returns the same exception, so both catch blocks rethrow it unchanged.
                   throw unwrap(variable);
                }
              }
              catch (Exception variable) {
                 throw unwrap(variable);
              }
            }
            // Replaces the initial map with the one just filled.
            helper.setEntries(hashMap);
            return helper;
        } else {
            throw new XmlException(strings[0]);
        }
    }

    private static Exception unwrap(Exception e) { return e; }


    private static final String[] strings;

    // Decodes the class's string table
    static {
        // Four slots, filled one per chunk in order across both passes.
        String[] data = new String[4];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int chunkLength = 46;
        int offset = -1;
        int mask = 118;
        boolean lastBlob = false;
        while (true) {
            // Starting offset at -1 makes the first chunk begin at index 0.
            offset++;
            char[] chars = blob.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int salt;
                switch (index % 7) {
                    case 0: salt = 63; break;
                    case 1: salt = 82; break;
                    case 2: salt = 109; break;
                    case 3: salt = 15; break;
                    case 4: salt = 122; break;
                    case 5: salt = 110; break;
                    default: salt = 47; break;
                }
                // The key is mask ^ salt, where the salt depends on index % 7, so it repeats every
                // seven chars.
                chars[index] = (char) (chars[index] ^ (mask ^ salt));
                index++;
            } while (index < chars.length);
            data[count++] = new String(chars).intern();
            // The char right after a chunk holds the next chunk's length; a blob that runs out
            // leads once to the second pass, then the loop ends.
            if ((offset += chunkLength) < blobLength) {
                chunkLength = blob.charAt(offset);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = 17;
            offset = -1;
            mask = 104;
            lastBlob = true;
        }
        strings = data;
        tagName = strings[2];
    }
}

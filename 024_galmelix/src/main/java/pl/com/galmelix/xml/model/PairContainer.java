/*
 * Builds a PairContainer from a DOM element by reading its child elements into a head and a body.
 * parse first calls AttrEntry.getMarker(). That result decides whether the element's own local
 * name is checked and how many children are read. The static block fills the strings table before
 * parse or tagName can be used, and parse compares local names against that table.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

/**
 * XML element with a head and a body child element.
 */

public class PairContainer extends XmlNodeBase {
    /**
     * Assigned in the static block only after strings is filled, from one of its five slots.
     */
    public static final String tagName;

    /**
     * Stays null unless a child matched the head name; a later matching child replaces an earlier
     * one.
     */
    private HeadElement head;
    private BodyElement body;

    public static PairContainer parse(Node n) throws Exception {
        String sanity = AttrEntry.getMarker();
        PairContainer helper = new PairContainer();
        // The name check runs only when a marker exists; with a null marker, an element of any
        // name is accepted.
        if (sanity != null && !n.getLocalName().equals(strings[4])) {
            throw new XmlException(strings[2]);
        }
        NodeList innerCollection = n.getChildNodes();
        for (int i1 = 0; i1 < innerCollection.getLength(); ++i1) {
          try {
            Node innerCollectionItem = innerCollection.item(i1);
            try {
              String lName = innerCollectionItem.getLocalName();
              // Without a marker only the first child is looked at
              if (sanity == null) {
                if (lName.equals(strings[0])) {
                  helper.setBody(BodyElement.parse(innerCollectionItem));
                }
                // With a null marker the loop stops after index 0 whatever that child is. A body
                // is set only when the very first child matches strings[0], and the head is never
                // set on this path.
                break;
              }
              // Text and comment nodes have a null local name and are skipped here.
              if (lName != null) {
                lName = innerCollectionItem.getLocalName();
                // strings[0] selects the head and strings[1] the body; children matching neither
                // are ignored.
                if (lName.equals(strings[0])) {
                  helper.setHead(HeadElement.parse(innerCollectionItem));
                } else if (innerCollectionItem.getLocalName().equals(strings[1])) {
                  helper.setBody(BodyElement.parse(innerCollectionItem));
                }
              }
            }
            catch (Exception variable) {
               // unwrap hands back the same exception, so the outer catch rethrows it unchanged
               // and a failure in any child's parse ends the whole parse.
               throw unwrap(variable);
            }
          }
          catch (Exception variable) {
             throw unwrap(variable);
          }
        }
        // Head or body is still null here when no matching child was found.
        return helper;
    }

    public HeadElement getHead() {
        return head;
    }

    public void setHead(HeadElement head) {
        this.head = head;
    }

    public BodyElement getBody() {
        return body;
    }

    public void setBody(BodyElement body) {
        this.body = body;
    }

    /**
     * Returns its argument as is; it does not unwrap causes.
     */
    private static Exception unwrap(Exception e) { return e; }


    private static final String[] strings;

    // Decodes the class's string table
    static {
        // Five slots. count advances once per decoded chunk, so the chunks from both passes fill
        // the array in order.
        String[] data = new String[5];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int chunkLength = 18;
        int offset = -1;
        int mask = 49;
        boolean lastBlob = false;
        while (true) {
            offset++;
            // offset starts at -1 and is incremented first, so the first chunk starts at index 0;
            // later offsets step past the length char.
            char[] chars = blob.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int salt;
                switch (index % 7) {
                    case 0: salt = 97; break;
                    case 1: salt = 84; break;
                    case 2: salt = 113; break;
                    case 3: salt = 75; break;
                    case 4: salt = 88; break;
                    case 5: salt = 35; break;
                    default: salt = 107; break;
                }
                // Each char is XORed with mask ^ salt, with the salt cycling over seven values by
                // position, so index 7 reuses the salt of index 0.
                chars[index] = (char) (chars[index] ^ (mask ^ salt));
                index++;
            } while (index < chars.length);
            data[count++] = new String(chars).intern();
            // The char after a chunk gives the next chunk's length. When the blob runs out, the
            // loop switches once to the second blob with its own length and mask, then stops.
            if ((offset += chunkLength) < blobLength) {
                chunkLength = blob.charAt(offset);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = 10;
            offset = -1;
            mask = 101;
            lastBlob = true;
        }
        strings = data;
        tagName = strings[3];
    }
}

/*
 * Turns a DOM element into a Document that holds an optional header and body. After the element's
 * local name is checked against the string table, each direct child is matched by local name: one
 * kind goes to Header2.fromNode and the other to SectionList.parse. Children with any other name
 * are ignored. The static initializer fills the string table once, before any parse call.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class Document extends XmlBase {

    public static final String tagName;

    /**
     * Stays null if the parsed element has no matching header child.
     */
    private Header2 header;

    /**
     * Stays null when no matching child is present, so callers of getBody must allow for null.
     */
    private SectionList body;

    private static final String[] names;

    // Decodes the class's string table
    static {
        String[] decStr_array = new String[5];
        int decStr_array_counter = 0;
        String decStr = "";
        int decStr_shift = decStr.length();
        int decStr_c = 11;
        int decStr_i = -1;
        int decStr_k = 22;
        boolean decStr_second = false;
        while (true) {
            decStr_i++;
            char[] c = decStr.substring(decStr_i, decStr_i + decStr_c).toCharArray();
            int i = 0;
            do {
                int decStr_mask;
                switch (i % 7) {
                    case 0: decStr_mask = 55; break;
                    case 1: decStr_mask = 91; break;
                    case 2: decStr_mask = 111; break;
                    case 3: decStr_mask = 96; break;
                    case 4: decStr_mask = 49; break;
                    case 5: decStr_mask = 113; break;
                    default: decStr_mask = 46; break;
                }
                c[i] = (char) (c[i] ^ (decStr_k ^ decStr_mask));
                i++;
            } while (i < c.length);
            String s = new String(c).intern();
            decStr_array[decStr_array_counter++] = s;
            decStr_i += decStr_c;
            if (decStr_i < decStr_shift) {
                decStr_c = decStr.charAt(decStr_i);
                continue;
            }
            if (decStr_second) {
                break;
            }
            // The second pass has its own key and first-chunk length, and its strings continue
            // filling the same five-slot array.
            decStr = "";
            decStr_shift = decStr.length();
            decStr_c = 14;
            decStr_i = -1;
            decStr_k = 116;
            decStr_second = true;
        }
        names = decStr_array;
        // Fixed slot, set once at class load; it is not the slot used for the name check in parse.
        tagName = names[4];
    }

    public Document() {
    }

    public Header2 getHeader() {
        return header;
    }

    public void setHeader(Header2 header) {
        this.header = header;
    }

    public SectionList getBody() {
        return body;
    }

    public void setBody(SectionList sectionList) {
        this.body = sectionList;
    }

    public static Document parse(Node node) throws Exception
    {
        Document doc = new Document();

        Node nd = node;
        /**
         * Check if this is document node
         */
        if (nd.getLocalName().equals(names[1])) {
           
        	NodeList nl = nd.getChildNodes();
            
            for (int i = 0; i < nl.getLength(); i++) {

            	if (nl.item(i).getLocalName() == null) {
            		continue;
            	}
            	
            	// The setters run once for each matching child, so the last one wins: with two
            	// header children, only the second is kept.
            	if (nl.item(i).getLocalName().equals(names[3])) {

                    doc.setHeader(Header2.fromNode(nl.item(i)));
                    
                } else if (nl.item(i).getLocalName().equals(names[0])) {
                    
                    doc.setBody(SectionList.parse(nl.item(i)));
                    
                }
            }
        } else {
        	// Nothing is returned for a wrong element, so a caller never sees a partly filled
        	// Document.
        	throw new XmlException(names[2]);
        }
        
        return doc;
    }
    
}

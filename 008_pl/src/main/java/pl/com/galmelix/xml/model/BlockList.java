/*
 * Builds a BlockList from a DOM element: it checks the element's local name against the class's
 * string table, then passes each direct child whose local name matches another table entry to
 * Document.parse and keeps the results in document order. The static initializer fills the table
 * once, and the table also supplies tagName and the error message.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class BlockList extends XmlBase {

    public static final String tagName;

    /**
     * Starts empty and setBlocks replaces it whole; getBlocks returns this same list, so a caller
     * that edits it changes this object.
     */
    ArrayList<Document> blocks = new ArrayList<>();

    private static final String[] names;

    // Decodes the class's string table
    static {
        String[] decStr_array = new String[4];
        int decStr_array_counter = 0;
        String decStr = "";
        int decStr_shift = decStr.length();
        int decStr_c = 24;
        int decStr_i = -1;
        int decStr_k = 3;
        boolean decStr_second = false;
        while (true) {
            decStr_i++;
            char[] c = decStr.substring(decStr_i, decStr_i + decStr_c).toCharArray();
            int i = 0;
            do {
                int decStr_mask;
                switch (i % 7) {
                    case 0: decStr_mask = 8; break;
                    case 1: decStr_mask = 13; break;
                    case 2: decStr_mask = 64; break;
                    case 3: decStr_mask = 60; break;
                    case 4: decStr_mask = 50; break;
                    case 5: decStr_mask = 101; break;
                    default: decStr_mask = 92; break;
                }
                // Each char is XORed with the pass key combined with a mask chosen by its position
                // modulo 7.
                c[i] = (char) (c[i] ^ (decStr_k ^ decStr_mask));
                i++;
            } while (i < c.length);
            String s = new String(c).intern();
            decStr_array[decStr_array_counter++] = s;
            decStr_i += decStr_c;
            if (decStr_i < decStr_shift) {
                // The char after each chunk gives the next chunk's length; the second pass keeps
                // the same array counter, so its strings are stored after those of the first.
                decStr_c = decStr.charAt(decStr_i);
                continue;
            }
            if (decStr_second) {
                break;
            }
            decStr = "";
            decStr_shift = decStr.length();
            decStr_c = 24;
            decStr_i = -1;
            decStr_k = 119;
            decStr_second = true;
        }
        names = decStr_array;
        tagName = names[2];
    }

    public BlockList() {
    }

    public ArrayList<Document> getBlocks() {
        return blocks;
    }

    public void setBlocks(ArrayList<Document> blocks) {
        this.blocks = blocks;
    }

    public static BlockList parse(Node node) throws Exception
    {
        BlockList doc = new BlockList();

        /**
         * Check if this is blocks node
         */
        
        Node nd = node;

        // The node must report a local name; a null one throws NullPointerException here, and a
        // different name throws XmlException instead of returning an empty list.
        if (nd.getLocalName().equals(names[0])) {
        	
        	ArrayList<Document> blck = new ArrayList<>();
        	
            NodeList nl = nd.getChildNodes();
            
            for (int i = 0; i < nl.getLength(); i++) {

            	// Nodes with no local name, such as text and comments, are skipped; children
            	// [whitespace, match, comment, other element, match] yield two Documents in that
            	// order.
            	if (nl.item(i).getLocalName() == null) {
            		continue;
            	}
            	
            	if (nl.item(i).getLocalName().equals(names[3])) {

                    blck.add(Document.parse(nl.item(i)));
                    
                } 
            }
            
            doc.setBlocks(blck);
        	
        } else {
        	throw new XmlException(names[1]);
        }
        
        return doc;
    }
    
}

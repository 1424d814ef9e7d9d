/*
 * Models an algorithm-naming XML element that also records whether the named algorithm counts as
 * compressed. encodeXML delegates to the inherited buildSignedElement. decode checks the node's
 * local name and throws XmlException if it does not match. Under a nonzero DataObject.probeFlag(),
 * decode takes the algorithm from the first child's text and sets compressed when that text
 * matches a table entry. In every other case it uses a default algorithm entry and leaves
 * compressed false.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.model2.AlgorithmElement;

public class Compression extends AlgorithmElement {

    private static final String[] strings;
    
    public static final String ELEMENT_NAME;
    
    /**
     * Starts false in the constructor and changes only in decode, when the flag is nonzero and the
     * child text matches table entry 1 in any letter case.
     */
    private boolean compressed;

    // decodes the string table, first part with key 113, second part with key 64
    static {
        String[] strmap = new String[5];
        int n = 0;
        String str = "";
        int i = str.length();
        char qmark = '\013';
        int j1 = 113;
        boolean lastPart = false;
        int j = -1;
        while (true) {
            j++;
            char ac[] = str.substring(j, j + qmark).toCharArray();
            int i1 = 0;
            do {
                char c2;
                switch (i1 % 7) {
                case 0:
                    c2 = 'z';
                    break;

                case 1:
                    c2 = '"';
                    break;

                case 2:
                    c2 = '*';
                    break;

                case 3:
                    c2 = '1';
                    break;

                case 4:
                    c2 = 'b';
                    break;

                case 5:
                    c2 = '\r';
                    break;

                default:
                    c2 = 'T';
                    break;
                }
                // This uses the same scheme as the other tables: the position modulo 7 picks a
                // value that is combined with the part key, 113 for the first part and 64 for the
                // second.
                ac[i1] = (char)(ac[i1] ^ (j1 ^ c2));
                i1++;
            } while (i1 < ac.length);
            strmap[n++] = (new String(ac)).intern();
            j += qmark;
            if (j < i) {
                qmark = str.charAt(j);
                continue;
            }
            if (lastPart)
                break;
            str = "";
            i = str.length();
            qmark = '\013';
            j1 = 64;
            j = -1;
            lastPart = true;
        }
        strings = strmap;
        ELEMENT_NAME = strings[0];
    }
    
    public Compression() {
        super();
        this.compressed = false;
    }
    
    public boolean isTrue() {
        return compressed;
    }
    
    public byte[] encodeXML(String nodeName, String prefix) {
        // Writes under table entry 3, whereas decode matches the local name against entry 0, which
        // is ELEMENT_NAME.
        return buildSignedElement(strings[3], nodeName, prefix);
    }
    
    public static Compression decode(Node node)
        throws XmlException
    {        
        // Here probeFlag is used rather than getFlag, and a nonzero value is what allows the child
        // text to be read.
        int flag = DataObject.probeFlag();
        if(!node.getLocalName().equals(strings[0]))
            throw new XmlException(strings[4]);
        Compression result = new Compression();
        result.setNode(node);
        Node child = node.getChildNodes().item(0);
        if(flag != 0) {
            String s;
            // With no child, the algorithm falls back to entry 2 and compressed stays false from
            // the constructor.
            if(child == null) {
                result.setAlgorithm(strings[2]);
            } else {
                s = DomSerializer.identity(child.getNodeValue());
                result.setAlgorithm(s);
                // Any other text still becomes the algorithm, but compressed is left false.
                result.compressed = s.equalsIgnoreCase(strings[1]) ? true : false;            
            }
        } else {
            // With a zero flag, the child value still goes through DomSerializer.identity but the
            // result is discarded. The element ends with the default algorithm and compressed
            // false, whatever its text.
            DomSerializer.identity(child.getNodeValue());
            result.compressed = false;
            result.setAlgorithm(strings[2]);
        }
        return result;
    }

}

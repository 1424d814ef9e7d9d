/*
 * Parses a list element into an ordered ArrayList of Section objects. fromNode checks the
 * element's local name, then passes each child with the matching name to Section.fromNode in
 * document order. The results go into a fresh list that replaces the default one. A name mismatch
 * raises XmlException, and an exception from any Section aborts the whole list. Its own STRINGS
 * table is decoded at class load with the same chunk scheme as Record and Section.
 */
package pl.com.galmelix.xml.elements3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class SectionList extends XmlNodeBase {

    public static final String TAG;
    /**
     * Starts as an empty list, so getSections returns a list rather than null unless setSections
     * was given null.
     */
    ArrayList<Section> sections = new ArrayList<Section>();

    /**
     * Returns the live list, so changes the caller makes are seen by this object.
     */
    public ArrayList<Section> getSections() {
        return this.sections;
    }

    public void setSections(ArrayList<Section> ari) {
        this.sections = ari;
    }

    public static SectionList fromNode(Node xml) throws Exception {
        SectionList sectionList = new SectionList();
        // The node and its local name must be non-null, since the name is compared directly.
        if(xml.getLocalName().equals(STRINGS[2])){
            ArrayList<Section> arrayList = new ArrayList<Section>();
            NodeList n1 = xml.getChildNodes();
            for (int i =0; i<n1.getLength(); i ++)
            {
                String type=null;
                if(n1.item(i).getLocalName() != null)
                    type = n1.item(i).getLocalName();

                // Elements with other names and nodes without local names are skipped; with no
                // matching children the result holds an empty list rather than null.
                if(type != null){
                    if(n1.item(i).getLocalName().equals(STRINGS[0]))
                        arrayList.add(Section.fromNode(n1.item(i)));
                }
            }
            sectionList.setSections(arrayList);
            return sectionList;
        }else
            throw new XmlException(STRINGS[1]);
    }

    private static final String[] STRINGS;

    static {
        // Two encoded blocks of length-prefixed chunks, each decoded with its own key
        String[] strings = new String[4];
        // The count from the first block tells the second call where to start writing.
        int count = unpack("", 20, 118, strings, 0);
        unpack("", 24, 124, strings, count);
        STRINGS = strings;
        TAG = STRINGS[3];
    }

    private static int unpack(String data, int chunkLength, int key, String[] strings, int count) {
        int position = -1;
        while (true) {
            position++;
            strings[count++] = decode(data.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position >= data.length()) {
                return count;
            }
            chunkLength = data.charAt(position);
        }
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Values repeat every seven indexes, so index 7 takes case 0 and returns 113, the same as
     * index 0.
     */
    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 113;
            case 1:
                return 71;
            case 2:
                return 66;
            case 3:
                return 51;
            case 4:
                return 64;
            case 5:
                return 80;
            default:
                return 13;
        }
    }
}

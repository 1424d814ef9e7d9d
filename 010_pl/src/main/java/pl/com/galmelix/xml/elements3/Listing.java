/*
 * Builds a Listing from a DOM node by turning each matching child element into an Entry through
 * Entry.parse, after rejecting a node without a local name. The lookup strings, including KEY, are
 * decoded once at class load by the static block. A non-null Guard.getState() stops parse before
 * it reads any child.
 */
package pl.com.galmelix.xml.elements3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class Listing extends XmlNodeBase {
	/**
	 * Stays null until setEntries is called or parse finishes its loop.
	 */
	ArrayList<Entry> entries;

	public ArrayList<Entry> getEntries() {
		return entries;
	}

	public void setEntries(ArrayList<Entry> entries) {
		this.entries = entries;
	}
	
	public static final String KEY;
    private static final String[] lookupStrings;

    // Decodes the packed lookup strings, segment by segment
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Only the first segment length is fixed here; each later length is read from the char
        // that follows a segment.
        char segmentLength = '\t';
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 64;
                        break;
                    case 3:
                        mask = 26;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 59;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                // The mask repeats every 7 chars, so index 0 and index 7 are both XORed with 84 ^
                // 8 = 92.
                chars[index] = (char) (chars[index] ^ (84 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(position);
        }
        lookupStrings = decoded;
        // Index 1 holds the child element name that parse matches, and index 2 holds the message
        // used for rejected nodes.
        KEY = lookupStrings[0];
    }

	public static Listing parse(Node xml) throws Exception {
		int[] guardState=Guard.getState();
		if(xml.getLocalName()==null) throw new XmlException(lookupStrings[2]);
		Listing result=new Listing();
		ArrayList<Entry> entryList=new ArrayList<Entry>();
		NodeList entries=xml.getChildNodes();
		for(int i=0;i<entries.getLength();++i) {
			// With a guard state set, the result is returned before any child is read
			if(guardState!=null) return result;
			// Text and comment children have a null local name and are skipped.
			if(entries.item(i).getLocalName()!=null)
				if(entries.item(i).getLocalName().equals(lookupStrings[1]))
					entryList.add(Entry.parse(entries.item(i)));
		}
		// A node with no children still gets an empty list here, even with a guard state, because
		// the loop body never runs.
		result.setEntries(entryList);
		return result;		
	}
}

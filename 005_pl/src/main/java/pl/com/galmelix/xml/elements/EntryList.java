/*
 * Builds an EntryList from a DOM element whose local name matches TABLE[0], and throws
 * XmlException with TABLE[1] for any other element. One pass over the children does the work: a
 * child named TABLE[3] yields a name-keyed map of Entry objects built from its own TABLE[2]
 * children, and a child named TABLE[5] yields the Body. When ParserFlags.get() returns non-null,
 * only the first child is examined. The tag strings come from the static initializer, which runs
 * before fromNode can be called.
 */
package pl.com.galmelix.xml.elements;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;

public class EntryList  extends XmlNodeBase  {
	
	/**
	 * Keyed by Entry.getName(), so of two entries with the same name only the later one is kept.
	 */
	private HashMap<String, Entry> entries = new HashMap<String, Entry>();
	
	public HashMap<String, Entry> getEntries() {
		return entries;
	}

	public void setEntries(HashMap<String, Entry> entries) {
		this.entries = entries;
	}

	private Body body = null;

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	public final static String ROOT_TAG;
	public final static String ENTRY_TAG;
    private static final String[] TABLE;

	public static EntryList fromNode(Node node) throws Exception {
		String[] methodNames;
		methodNames = ParserFlags.get();
        String className;
        className  = node.getLocalName();
		if (className.equals(TABLE[0])) {
			EntryList entryList = new EntryList();
			entryList.setNode(node);
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); ++i) {
				String localName = children.item(i).getLocalName();
				if (methodNames == null) {
					// Without flags, children with no local name, such as text or comment nodes,
					// are skipped before any comparison.
					if (localName == null) continue;
					localName = children.item(i).getLocalName();
				}
				boolean isEntries = localName.equals(TABLE[3]);
				if (methodNames != null) {
					if (isEntries) {
						entryList.setBody(Body.fromNode(children.item(i)));
					}
					// The loop stops after the first child whatever its name, so with flags set
					// only that child can set the body.
					break;
				}
				if (isEntries) {
					// A new map is built for each matching child, so a later TABLE[3] child
					// replaces the earlier entries rather than adding to them.
					HashMap<String, Entry> entries = new HashMap<String, Entry>();
					NodeList entryNodes = children.item(i).getChildNodes();
					for (int j = 0; j < entryNodes.getLength(); ++j) {
						Node childNode = entryNodes.item(j);
						if (childNode.getLocalName() == null) continue;
						if (childNode.getLocalName().equals(TABLE[2])) {
							Entry entry = Entry.fromNode(childNode);
							entries.put(entry.getName(), entry);
						}
					}
					entryList.setEntries(entries);
				}
				// When several children match, the Body from the last one is kept.
				if (children.item(i).getLocalName().equals(TABLE[5])) {
					entryList.setBody(Body.fromNode(children.item(i)));
				}
			}
			return entryList;
		}
		throw new XmlException(TABLE[1]);
	}

    static {
        // decodes the string table from two packed parts with different masks
        String[] wordsTab = new String[7];
        int which = 0;
        String helper = "";
        int limit = helper.length();
        int mod = 10;
        int target = -1;
        int mask = 24;
        boolean secondPart = false;
        while (true) {
            // Each pass steps over the character that held this chunk's length, and target starts
            // at -1 so the first chunk begins at 0.
            target++;
            char[] t = helper.substring(target, target + mod).toCharArray();
            int k = 0;
            do {
                int i;
                switch (k % 7) {
                    case 0: i = 19; break;
                    case 1: i = 42; break;
                    case 2: i = 112; break;
                    case 3: i = 51; break;
                    case 4: i = 17; break;
                    case 5: i = 97; break;
                    default: i = 93; break;
                }
                // The key cycles through seven values by k % 7; in the first part, at k = 9 the
                // key is 112, so the character is XORed with 24 ^ 112 = 104.
                t[k] = (char) (t[k] ^ (mask ^ i));
                k++;
            } while (k < t.length);
            wordsTab[which++] = new String(t).intern();
            target += mod;
            // The character after a chunk gives the next chunk's length; past the end, the first
            // part switches to the second, with first length 17 and mask 120, and the end of the
            // second part stops the loop.
            if (target < limit) {
                mod = helper.charAt(target);
            } else if (!secondPart) {
                helper = "";
                limit = helper.length();
                mod = 17;
                target = -1;
                mask = 120;
                secondPart = true;
            } else {
                break;
            }
        }
        TABLE = wordsTab;
        ROOT_TAG = wordsTab[6];
        ENTRY_TAG = wordsTab[4];
    }
}

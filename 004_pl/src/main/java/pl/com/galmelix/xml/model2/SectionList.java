/*
 * Builds a SectionList from a DOM element: parse checks the element's local name against a
 * string-table entry, then walks its children in document order and passes each child with a
 * matching name to SectionBlock.parse, collecting the results.
 */
package pl.com.galmelix.xml.model2;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;

public class SectionList extends NodeHolder {

	public static final String TAG_NAME;
	private static final String[] strings;
	ArrayList<SectionBlock> sections = new ArrayList<SectionBlock>();

	public ArrayList<SectionBlock> getSections() {
		return sections;
	}

	public void setSections(ArrayList<SectionBlock> sections) {
		this.sections = sections;
	}

	public static SectionList parse(Node n) throws Exception {
		SectionList result = new SectionList();
		int[] flags = Guard.getFlags();
		if (n.getLocalName().equals(strings[1])) {
			ArrayList<SectionBlock> sections = new ArrayList<SectionBlock>();
			NodeList chls = n.getChildNodes();
			for (int i = 0; i < chls.getLength(); i++) {
				Node c;
				// With a null flag array, parsing stops at the first child and returns a result
				// that still holds its initial empty list.
				if (flags == null)
					return result;
				// Children without a local name, such as text nodes, are skipped, and children
				// with other names are ignored rather than rejected.
				if ((c = chls.item(i)).getLocalName() != null && flags != null) {
					if (c.getLocalName().equals(strings[3])) {
						sections.add(SectionBlock.parse(c));
					}
				}
			}
			result.setSections(sections);
		} else {
			// Any other element name is rejected instead of producing an empty list.
			throw new XmlException(strings[2]);
		}
		return result;
	}

	// the string table is stored as two encoded blocks of length-prefixed chunks
	static {
		String[] decoded = new String[4];
		int index = 0;
		String encoded = "";
		int L = encoded.length();
		char seed = '\u0018';
		int offset = 120;
		boolean lastBlock = false;
		int i = -1;
		while (true) {
			i += 1;
			// The character right after each chunk gives the next chunk's length.
			char[] chars = encoded.substring(i, i + seed).toCharArray();
			int k = 0;
			do {
				int mod = k % 7;
				chars[k] = (char) (chars[k] ^ (offset ^ (mod == 0 ? 38
						: mod == 1 ? 23 : mod == 2 ? 61 : mod == 3 ? 127
								: mod == 4 ? 42 : mod == 5 ? 127 : 18)));
				k++;
			} while (k < chars.length);
			decoded[index++] = new String(chars).intern();
			i += seed;
			if (i < L) {
				seed = encoded.charAt(i);
				continue;
			}
			if (lastBlock)
				break;
			lastBlock = true;
			encoded = "";
			L = encoded.length();
			seed = '5';
			offset = 90;
			i = -1;
		}
		strings = decoded;
		TAG_NAME = strings[0];
	}
}

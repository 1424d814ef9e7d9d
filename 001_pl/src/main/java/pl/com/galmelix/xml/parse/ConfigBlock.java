/*
 * Builds a ConfigBlock from a DOM element. parse accepts the element only when its local name
 * equals NAMES[1]. Inside each child named NAMES[9], it hands the matching grandchildren to the
 * Header, Footer, Details and Transform parsers, and keeps one more grandchild as a raw node. The
 * static initializer fills NAMES, TAG and LABEL during class initialization, so the table is ready
 * before parse reads it. Any other root name makes parse throw XmlEngineException.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.model.Details;
import pl.com.galmelix.xml.model.Footer;
import pl.com.galmelix.xml.model.Header;
import pl.com.galmelix.xml.signature.Transform;

public class ConfigBlock extends NodeBase {
	
	public static final String TAG;
	public static final String LABEL;

	/**
	 * Each part stays null when no matching grandchild is found; if several match, the last one
	 * parsed wins, because each match calls the setter again.
	 */
	private Header header = null;
	private Footer footer = null;
	private Transform summary = null;
	private Details details = null;
	
	// untouched node
	private Node node2 = null;
	
	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public Footer getFooter() {
		return footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	public Transform getSummary() {
		return summary;
	}

	public void setSummary(Transform summary) {
		this.summary = summary;
	}

	public Details getDetails() {
		return details;
	}

	public void setDetails(Details details) {
		this.details = details;
	}

	public Node getNode2() {
		return node2;
	}
	
	public void setNode2(Node node2) {
		this.node2 = node2;
	}

	// decodes the string table
	static {
		// Fills VALUES in two passes: the length of each piece comes from step, each char is XORed
		// with loop combined with a key picked by position modulo 7, and the char right after the
		// piece holds the next step.
		String[] VALUES = new String[10];
		int VALUES_SIZE = 0;
		String SINGLE_STRING = "";
		
		int SS_SIZE = SINGLE_STRING.length();
		char step = 0x07;
		int idx = -1;
		int loop = 0x23;
		boolean secondPart = false;
		while (true) {
			idx++;
			char[] chars = SINGLE_STRING.substring(idx, idx + step).toCharArray();
			int count = 0;
			do {
				int mp;
				// Key for position count; for example, count 9 gives 9 % 7 = 2, so mp is 0x06 and
				// the char is XORed with 0x23 ^ 0x06 = 0x25 in the first pass.
				switch (count % 7) {
				case 0: 
				  mp = 0x31; break;
				case 1: 
				  mp = 0x03; break;
				case 2: 
				  mp = 0x06; break;
				case 3: 
				  mp = 0x39; break;
				case 4: 
				  mp = 0x22; break;
				case 5: 
				  mp = 0x60; break;
				default: 
				  mp = 0x3e; break;
				}
				chars[count] = (char) (chars[count] ^ (loop ^ mp));
				count++;
			} while (count < chars.length);
			
			String textResult = (new String(chars)).intern();
			VALUES[VALUES_SIZE++] = textResult;
			idx += step;
			// When idx passes the end of the first string, the state is reset with a new step and
			// loop for the second pass; the loop ends only once the second pass runs out.
			if (idx < SS_SIZE) {
				step = SINGLE_STRING.charAt(idx);
			} else if (secondPart) {
				break;
			} else {
				SINGLE_STRING = "";
				SS_SIZE = "".length();
				step = 0x0f; loop = 0x3a; idx = -1;
				secondPart = true;
			}
		}
		// NAMES must be assigned before TAG and LABEL read entries from it.
		NAMES = VALUES;
		TAG = ConfigBlock.NAMES[6];
		LABEL = ConfigBlock.NAMES[3];
	}
	
	private static final String[] NAMES;

	public static ConfigBlock parse(Node n) throws Exception {
		// Util.getFlags() is called before any parsing; its return value is not used here.
		Util.getFlags();
		
		String name = n.getLocalName();
		if (name.equals(NAMES[1])) {
			ConfigBlock result = new ConfigBlock();
			NodeList children = n.getChildNodes();
			// Children with no local name, such as text nodes, are skipped by the null check; only
			// children named NAMES[9] are searched further.
			for (int i = 0, l = children.getLength(); i < l; i++) {
				Node child = children.item(i);
				name = child.getLocalName();
				if (name != null) {
					if (name.equals(NAMES[9])) {
						// process child elements
						NodeList children2 = child.getChildNodes();
						for (int j = 0, l2 = children2.getLength(); j < l2; j++) {
							// Grandchildren are compared in turn with NAMES[8], [2], [0], [4] and
							// [5], and others are ignored; the one matching NAMES[5] is stored
							// without parsing.
							name = children2.item(j).getLocalName();
							if (name == null) {
								continue;
							}
							if (name.equals(NAMES[8])) {
								result.setHeader(Header.parse(children2.item(j)));
							} else if (children2.item(j).getLocalName().equals(NAMES[2])) {
								result.setFooter(Footer.parse(children2.item(j)));
							} else if (children2.item(j).getLocalName().equals(NAMES[0])) {
								result.setDetails(Details.parse(children2.item(j)));
							} else if (children2.item(j).getLocalName().equals(NAMES[4])) {
								result.setSummary(Transform.parse(children2.item(j)));
							} else if (children2.item(j).getLocalName().equals(NAMES[5])) {
								result.setNode2(children2.item(j));
							}
						}
					}
				}
			}

			return result;
		}

		// Reached for any root name other than NAMES[1]; the exception message is NAMES[7].
		throw new XmlEngineException(NAMES[7]);
	}

}

/*
 * Builds a Document2 from a DOM element: parse checks the element's local name against an entry of
 * NAMES, stores the node and mode, then walks the children and stores what
 * SignatureReasonInfo.fromNode or Section.parse returns through the setters. NAMES and TAG are
 * filled by the static initializer before any parse call can run. When BinaryElement.getContext()
 * is non-null, only the first child is examined.
 */
package pl.com.galmelix.xml.layout;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class Document2 extends XmlNodeBase {
	
	public static final String TAG;

    protected SignatureReasonInfo title;

    protected Section section;

    private static final String NAMES[];


	public static Document2 parse(Node node, int mode) throws XmlException {
		String context = BinaryElement.getContext();
		if(node.getLocalName().equals(Document2.NAMES[2])) {
			Document2 obj = new Document2();
			obj.setNode(node);
			obj.setIndex(mode);
			NodeList children = node.getChildNodes();
			int fidx = 0;
			while(fidx < children.getLength()) {
				if(context != null) {
					// with the flag set only the first child is looked at
					if(children.item(fidx).getLocalName().equals(Document2.NAMES[4])) {
						obj.setSection(Section.parse(children.item(fidx), mode));
					}
					break;
				}
				// Text and comment nodes have a null local name under DOM Level 2, so skipping
				// them keeps the equals calls below from throwing.
				if(children.item(fidx).getLocalName() == null) {
					fidx++;
					continue;
				}
				if(children.item(fidx).getLocalName().equals(Document2.NAMES[4])) {
					obj.setTitle(SignatureReasonInfo.fromNode(children.item(fidx), mode));
				} else if(children.item(fidx).getLocalName().equals(Document2.NAMES[3])) {
					obj.setSection(Section.parse(children.item(fidx), mode));
				}
				fidx++;
			}
			return obj;
		}
		// Any element whose name does not match is rejected, with NAMES[0] as the message.
		throw new XmlException(Document2.NAMES[0]);
	}
	
	public SignatureReasonInfo getTitle() {
		return this.title;
	}

	public void setTitle(SignatureReasonInfo o) {
		this.title = o;
	}

	public Section getSection() {
		return this.section;
	}

	public void setSection(Section o) {
		this.section = o;
	}
	
	// decodes the element names, stored in length-prefixed chunks of two strings
	static {
		String nms[] = new String[5];
		int count = 0;
		String buf = "";
		int ln = buf.length();
		char chunk = '#';
		int it = -1;
		int key = 41;
		boolean last = false;
		while(true) {
			it++;
			char[] v = buf.substring(it, it + chunk).toCharArray();
			int x = 0;
			do {
				int salt;
				switch(x % 7) {
				case 0:
					salt = 82;
					break;
				case 1:
					salt = 53;
					break;
				case 2:
					salt = 20;
					break;
				case 3:
					salt = 4;
					break;
				case 4:
					salt = 86;
					break;
				case 5:
					salt = 114;
					break;
				default:
					salt = 125;
					break;
				}
				// Each char is XORed with the current key combined with a salt picked by its
				// position mod 7, so the salt pattern repeats every seven chars.
				v[x] = (char) (v[x] ^ (key ^ salt));
				x++;
			} while(x < v.length);
			nms[count++] = new String(v).intern();
			// This skips past the string just read, and the char found there gives the length of
			// the next one.
			if((it += chunk) < ln) {
				chunk = buf.charAt(it);
				continue;
			}
			if(last) {
				break;
			}
			// Switching to the second buffer, length and key and setting last makes the loop end
			// after that buffer is read.
			buf = "";
			ln = buf.length();
			chunk = '\u0014';
			it = -1;
			key = 9;
			last = true;
		}
		NAMES = nms;
		TAG = NAMES[1];
	}

	/**
	 * This returns its argument unchanged.
	 */
	private static XmlException rethrow(XmlException o) {
		return o;
	}
}

/*
 * Reads and writes an element that carries an optional title attribute and one content child
 * handled by Encoder. parse stores the DOM node and index, takes the title when the presence
 * attribute exists, then scans child elements and hands the first one named like the content tag
 * to Encoder.parse. serialize writes the begin tag, title, the content's bytes and a closing tag
 * through an XmlWriter. Both methods branch on Counter.value(), and title and content are handled
 * only when it returns 0. Tag names come from the table built once in the static initializer.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class AttributedElement extends AbstractXmlNode {
	/**
	 * Set at class load to tagNames[4], the same entry serialize writes to close the element.
	 */
	public static final String END_TAG;
	private String title = null;
	private Encoder content = null;
    /**
     * Filled once by the static initializer; its indexes follow the table in the block comment
     * above serialize.
     */
    private static final String [] tagNames;

	
	public AttributedElement() {
	}

	public Encoder getContent() {
		return content;
	}

	public void setContent(Encoder content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

/*
 * [3] - begin tag
 * [0] - title
 * [1] - title attribute checked for presence
 * [4] - end tag
 * [2] - content tag
 */
	
	public byte[] serialize(String indent, String charSet, String soapVersion) {
		XmlWriter writer = new XmlWriter(charSet, soapVersion);
		// When Counter.value() is not 0, the output holds only the begin tag.
		int tag = Counter.value();
		writer.writeIndented(indent+tagNames[3]);
		if(tag == 0) {
			if(title != null) {
				writer.writeAttribute(tagNames[0], title);
			}
			writer.writeBlankLine(dirty);
			// The content is serialized with the same indent and its bytes are appended unchanged,
			// so its nesting follows this element's.
			writer.writeRawBytes(content.serialize(indent, charSet + "", soapVersion));
			writer.writeOpenTag(indent + tagNames[4]);
		}
		return writer.getOutput();
	}
	
	static {
		final String[] str4 = new String[5];
		int j=0;
		// tag names are packed in two strings of length-prefixed, xor-encoded parts
		String s="";
		int j7=s.length();
		char c1=(char)2;
		int l=-1;
		// j4 is mixed into every character's key, so the first and second packed strings use
		// different keys.
		int j4=94;
		boolean second=false;
		while(true) {
			l++;
			// A part spans c1 characters after its length character; the first part's length is
			// preset here instead of being read from s.
			char ac2[]=s.substring(l, l+c1).toCharArray();
			int k4=0;
			do {
				int k;
				switch(k4 % 7) {
				case 0:
					k=5;
					break;
				case 1:
					k=49;
					break;
				case 2:
					k=94;
					break;
				case 3:
					k=22;
					break;
				case 4:
					k=56;
					break;
				case 5:
					k=90;
					break;
				default:
					k=114;
					break;
				}
				// Each character is XORed with j4 ^ k, where k cycles through seven constants by
				// position mod 7.
				ac2[k4]=(char)(ac2[k4] ^ (j4 ^ k));
				k4++;
			} while(k4 < ac2.length);
			str4[j++] = (new String(ac2)).intern();
			l += c1;
			if(l < j7) {
				// The character after a part gives the length of the next part.
				c1=s.charAt(l);
				continue;
			}
			if(second)
				break;
			// The second string starts with its own preset length and j4, and the loop ends once
			// that string is used up.
			s = "";
			j7 = s.length();
			c1 = '\027';
			l = -1;
			j4 = 13;
			second = true;
		}
		tagNames = str4;
		END_TAG = tagNames[4];
	}
	
	public static AttributedElement parse(Node node, int index)
			throws XmlException {
		AttributedElement attributedelement = new AttributedElement();
		attributedelement.setNode(node);
		attributedelement.setIndex(index);
		int item = Counter.value();
		NamedNodeMap namednodemap = node.getAttributes();
		// Presence is tested with the name at index 1, while the title value is read through index
		// 0.
		Node node2 = namednodemap.getNamedItem(tagNames[1]);
		if (item == 0) {
			if (node2 != null)
				attributedelement.setTitle(namednodemap
						.getNamedItem(tagNames[0]).getNodeValue());
			// When the counter is 0, children are scanned from the element itself; otherwise node2
			// stays the attribute node found above.
			node2 = node;
		}
		NodeList nodelist = node2.getChildNodes();
		for (int j = 0; j < nodelist.getLength(); j++) {
			String localName = nodelist.item(j).getLocalName();
			if (item == 0) {
				// Text, comment and other non-element children have a null local name and are
				// skipped.
				if (localName == null)
					continue;
				localName = nodelist.item(j).getLocalName();
			}
			if (localName.equals(tagNames[2])) {
				Encoder encoder = Encoder.parse(
						nodelist.item(j), index);
				attributedelement.setContent(encoder);
				// The first matching content child wins, and any later ones are ignored.
				if (item == 0)
					return attributedelement;
			}
			// With a nonzero counter, the method returns after examining only the first child.
			if (item != 0)
				return attributedelement;
		}

		return attributedelement;
	}
	
}

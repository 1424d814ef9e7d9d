/*
 * Builds a CompositeElement from a DOM element by sending each element child, chosen by local
 * name, to the Guard, AttributeMapParser, Attributes2 or Footer parser and storing the result in
 * one of four slots. The names it compares against are decoded into tagNames by the static
 * initializer before any call, and tagName exposes one of them. Guard.controlFlags() is read on
 * each parse, and when it returns non-null only the first child is inspected.
 */
package pl.com.galmelix.xml.elements3;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;

public class CompositeElement extends XmlNodeBase {
	public final static String tagName;
	private Guard firstPart;
	private AttributeMapParser secondPart;
	private Attributes2 thirdPart;
	private Footer fourthPart;

	public Guard getFirstPart() {
		return firstPart;
	}

	public void setFirstPart(Guard firstPart) {
		this.firstPart = firstPart;
	}

	public AttributeMapParser getSecondPart() {
		return secondPart;
	}

	public void setSecondPart(AttributeMapParser secondPart) {
		this.secondPart = secondPart;
	}

	public Attributes2 getThirdPart() {
		return thirdPart;
	}

	public void setThirdPart(Attributes2 thirdPart) {
		this.thirdPart = thirdPart;
	}

	public Footer getFourthPart() {
		return fourthPart;
	}

	public void setFourthPart(Footer fourthPart) {
		this.fourthPart = fourthPart;
	}

	/**
	 * Rejects a node whose local name is not tagNames[0] by throwing an XmlException carrying
	 * tagNames[1]. If a child name repeats, the later child overwrites the earlier slot value,
	 * because each setter just replaces it. Children with a null local name, such as text nodes,
	 * are skipped.
	 */
	public static CompositeElement fromNode(Node node) throws Exception {
		int[] grd = Guard.controlFlags();

		if (node.getLocalName().equals(tagNames[0])) {
			CompositeElement el = new CompositeElement();
			ArrayList<Container2> l = new ArrayList<Container2>();

			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				String ln = children.item(i).getLocalName();
				if (grd != null) {
					// with the control flags set only the first child is read
					if (ln.equals(tagNames[6])) {
						Footer foot = Footer.parse(children.item(i));
						el.setFourthPart(foot);
					}
					// The break runs whether or not the first child matched, so the other slots
					// stay null on this path.
					break;
				}
				if (ln == null) {
					continue;
				}
				if (children.item(i).getLocalName()
						.equals(tagNames[6])) {
					Guard first = Guard.fromNode(children
							.item(i));
					el.setFirstPart(first);

				} else if (children.item(i).getLocalName()
						.equals(tagNames[4])) {
					AttributeMapParser map = AttributeMapParser
							.fromNode(children.item(i));
					el.setSecondPart(map);
				} else if (children.item(i).getLocalName()
						.equals(tagNames[2])) {
					Attributes2 attrs = Attributes2
							.parse(children.item(i));
					el.setThirdPart(attrs);
				} else if (children.item(i).getLocalName()
						.equals(tagNames[3])) {
					Footer foot = Footer.parse(children
							.item(i));
					el.setFourthPart(foot);
				}
			}
			return el;
		} else {
			throw new XmlException(tagNames[1]);
		}
	}

	private final static String[] tagNames;

	// decodes the packed tag names
	static {
		String[] nms = new String[7];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int segment = 11;
		int pos = -1;
		int key = 46;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] cs = packed.substring(pos, pos + segment).toCharArray();
			int d = 0;
			do {
				int msk;
				switch (d % 7) {
				case 0:
					msk = 75;
					break;
				case 1:
					msk = 10;
					break;
				case 2:
					msk = 123;
					break;
				case 3:
					msk = 38;
					break;
				case 4:
					msk = 85;
					break;
				case 5:
					msk = 30;
					break;
				default:
					msk = 88;
					break;
				}
				// Each char is XORed with key ^ msk, where msk cycles through seven values by
				// index mod 7; for index 0 on the first pass that is 46 ^ 75 = 101.
				cs[d] = (char) (cs[d] ^ (key ^ msk));
				d++;
			} while (d < cs.length);
			nms[count++] = new String(cs).intern();
			// The char after each chunk gives the next chunk's length, and pos++ at the loop top
			// steps past it; when the first string runs out, the second is read with key 10 and
			// segment 11.
			if ((pos += segment) < length) {
				segment = packed.charAt(pos);
			} else if (!lastPart) {
				packed = "";
				length = packed.length();
				segment = 11;
				pos = -1;
				key = 10;
				lastPart = true;
			} else {
				break;
			}
		}
		tagNames = nms;
		tagName = tagNames[5];
	}
}

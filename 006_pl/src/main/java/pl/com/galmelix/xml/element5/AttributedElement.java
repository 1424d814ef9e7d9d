/*
 * Turns a DOM element into an AttributedElement. The static block rebuilds five name strings,
 * which are used to match the element's local name, pick attributes and word the error. parse then
 * fills in the node, the position, an optional attribute map and the header text. Whether text and
 * attributes are read depends on the process-wide strict mode kept by ValueElement.
 */
package pl.com.galmelix.xml.element5;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.signature3.AbstractSerializer;

public class AttributedElement extends AbstractSerializer {

	/**
	 * Filled once by the static block in decode order: index 1 is the expected local name, index 0
	 * the error message, and indexes 2 and 4 are attribute names.
	 */
	private static final String[] names;
	public static final String typeName;
	public static final String attributeName;
	protected Attributes2 attributeMap;
	protected String comment;

	static {
		//Init
		String[] n = new String[5];
		int located = 0;

		//Decode: two blocks of chunks, each chunk after the first of a block is preceded by its length
		String value = "";
		// from starts at -1 so that the first from++ lands on index 0. After each chunk, from
		// points at the char holding the next chunk's length, and the next from++ steps past it.
		int max = value.length();
		int from = -1;
		int keyable = 117;
		int apply = 37;
		boolean second = false;
		while (true) {
			from++;
			char[] ca = value.substring(from, from + apply).toCharArray();
			int i = 0;
			do {
				int bias = keyable;
				// Each char is XORed with keyable combined with one of seven constants chosen by i
				// % 7, so positions 0, 7 and 14 share one constant, positions 1, 8 and 15 the
				// next, and so on.
				switch (i % 7) {
					case 0: {
						bias = bias ^ '/';
						break;
					}
					case 1: {
						bias = bias ^ '=';
						break;
					}
					case 2: {
						bias = bias ^ 'D';
						break;
					}
					case 3: {
						bias = bias ^ 'z';
						break;
					}
					case 4: {
						bias = bias ^ 'Q';
						break;
					}
					case 5: {
						bias = bias ^ 'V';
						break;
					}
					default: {
						bias = bias ^ '-';
						break;
					}
				}
				ca[i] = (char) (ca[i] ^ bias);
				i++;
			} while (i < ca.length);
			n[located++] = new String(ca).intern();
			from += apply;
			if (from < max) {
				apply = value.charAt(from);
			} else if (!second) {
				//Continue with the second block
				second = true;
				// The second block restarts at index 0 with its own key and an 8-char first chunk;
				// its names keep filling n after those of the first block.
				value = "";
				max = value.length();
				keyable = 21;
				apply = 8;
				from = -1;
			} else {
				break;
			}
		}

		//Save
		names = n;
		typeName = names[3];
		attributeName = names[2];
	}

	public static AttributedElement parse(org.w3c.dom.Node b, int id) throws XmlException {
		// The mode is read once on entry, so any later change to the shared flag does not alter
		// which path this call takes.
		boolean strict = ValueElement.isStrict();

		//Data does not match!
		if (!b.getLocalName().equals(names[1]))
			throw new XmlException(names[0]);

		//Pack
		AttributedElement partial = new AttributedElement();
		partial.setNode(b);
		partial.setPosition(id);

		//Read attributes
		org.w3c.dom.NamedNodeMap nnm = b.getAttributes();
		org.w3c.dom.Node item = nnm.getNamedItem(names[4]);
		// In relaxed mode the attribute map is parsed only when the names[4] attribute exists;
		// item is then switched to the element itself, so text comes from its first child.
		if (!strict) {
			if (item != null) {
				partial.setAttributeMap(Attributes2.parse(nnm.getNamedItem(attributeName).getNodeValue()));
			}
			item = b;
		}

		//Read text
		org.w3c.dom.Node v = item.getChildNodes().item(0);
		if (!strict) {
			if (v == null) {
				//No text
				partial.setHeader("");
			} else {
				partial.setHeader(DomSerializer.identity(v.getNodeValue()));
			}
			return partial;
		}
		// Strict mode stores no text and sets the shared context to an empty, non-null string;
		// ValueElement.parse flips the mode whenever that context is non-null.
		XmlNodeBase.setContext("");
		partial.setHeader("");

		return partial;
	}

	@Override
	public String getHeader() {
		return comment;
	}

	@Override
	public void setHeader(String header) {
		this.comment = header;
	}

	public Attributes2 getAttributeMap() {
		return attributeMap;
	}

	public void setAttributeMap(Attributes2 attributeMap) {
		this.attributeMap = attributeMap;
	}

}

/*
 * Holds the parts of one envelope element (a header group, meta, content, stamp and ending) and
 * converts between them and XML. The static block fills a shared table of element names, and both
 * build and parse pick names from it by index. build writes the parts through XmlWriter in a fixed
 * order, and parse matches each DOM child's local name against the table and calls the matching
 * setter. Both methods read Strings.getDefault() first, and a non-null default changes which parts
 * they handle.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends NodeBase {
	// fields
	private Meta meta = null;
	private Stamp stamp = null;
	private Content content = null;
	/**
	 * Set by parse from a child whose local name equals labels[7]; build writes it first and needs
	 * it non-null.
	 */
	private ContentGroup header = null;
	private EncodingOption ending = null;

	/**
	 * Eight names: 0 content, 1 ending, 2 meta, 3 empty-element error message, 4 closing tag, 5
	 * prefix, 6 stamp, 7 header.
	 */
	private static final String[] labels;
	
	public static final String rootName;

	static {
		String[] decoded = new String[8];
		int count = decodeLabels("", '\u0014', 60, decoded, 0);
		// Appends from the count returned by the first call, so this second key fills the later
		// slots.
		decodeLabels("", '\u0014', 121, decoded, count);
		labels = decoded;
		rootName = labels[4];
	}

	// labels are stored XOR-masked as length-prefixed segments; the first segment length is passed separately
	private static int decodeLabels(String packed, char firstLength, int key, String[] target, int count) {
		int end = packed.length();
		int length = firstLength;
		int start = 0;
		while (true) {
			char[] chars = packed.substring(start, start + length).toCharArray();
			for (int n = 0; n < chars.length; n++)
				chars[n] = (char) (chars[n] ^ (key ^ mask(n)));
			target[count++] = new String(chars).intern();
			start += length;
			if (start >= end)
				return count;
			// After the first segment, one character gives the length of the next segment and is
			// then skipped.
			length = packed.charAt(start);
			start++;
		}
	}

	private static int mask(int position) {
		// Repeats every seven positions, so n = 7 uses the same value as n = 0.
		switch (position % 7) {
		case 0:
			return 39;
		case 1:
			return 16;
		case 2:
			return 107;
		case 3:
			return 95;
		case 4:
			return 60;
		case 5:
			return 108;
		default:
			return 84;
		}
	}
	
	public Envelope() {
		super();
	}

	public EncodingOption getEnding() {
		return ending;
	}

	public void setEnding(EncodingOption ending) {
		this.ending = ending;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public ContentGroup getHeader() {
		return header;
	}

	public void setHeader(ContentGroup header) {
		this.header = header;
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public Stamp getStamp() {
		return stamp;
	}

	public void setStamp(Stamp stamp) {
		this.stamp = stamp;
	}
	
	/**
	 * Writes the labels[5] prefix with the inherited valid flag, then the bytes of header, meta
	 * and content, which must all be set. The stamp follows only when no default exists and a
	 * stamp is set, then the ending if set, and finally the labels[4] tag.
	 */
	public byte[] build(String indent, String lineBreak) {
		XmlWriter writer = new XmlWriter(indent, lineBreak);
		boolean endExists = Strings.getDefault() != null;
		writer.writePrefixed(labels[5], valid);
		writer.writeRawBytes(header.build(String.valueOf(indent), lineBreak));
		writer.writeRawBytes(meta.build(String.valueOf(indent), lineBreak));
		writer.writeRawBytes(content.build(String.valueOf(indent), lineBreak));
		if (!endExists) {
			if (stamp != null)
				writer.writeRawBytes(stamp.build(String.valueOf(indent), lineBreak));
		}
		if (ending != null)
			writer.writeRawBytes(ending.build(String.valueOf(indent), lineBreak));
		writer.writeOpenTag(labels[4]);
		return writer.getOutput();
	}

	public static Envelope parse(Node nodeRoot) throws XmlEngineException {
		int i = 0;
		boolean endExists = Strings.getDefault() != null;
		Envelope envelope = new Envelope();
		envelope.setNode(nodeRoot);
		NodeList children = nodeRoot.getChildNodes();
		if (endExists) {
			// every child matching labels[7], and every index past the last child, is read as an ending
			boolean matches = children.item(i).getLocalName().equals(labels[7]);
			while (true) {
				if (matches)
					envelope.setEnding(EncodingOption.parse(children.item(i)));
				i++;
				if (i < children.getLength())
					matches = children.item(i).getLocalName().equals(labels[7]);
				else
					matches = children.getLength() != 0;
			}
		}
		// Children with a null local name are skipped, and a later child with the same name
		// replaces an earlier one.
		do {
			if (i >= children.getLength())
				break;

			String nodename = children.item(i).getLocalName();
			if (nodename != null) {
				nodename = children.item(i).getLocalName();

				// In this pass labels[7] selects the header, but in the default branch it selects
				// the ending.
				if (nodename.equals(labels[7])) {
					ContentGroup header = ContentGroup.fromNode(children.item(i));
					envelope.setHeader(header);
				} else if (children.item(i).getLocalName().equals(labels[2])) {
					Meta meta = Meta.parse(children.item(i));
					envelope.setMeta(meta);
				} else if (children.item(i).getLocalName().equals(labels[0])) {
					Content content = Content.parse(children.item(i));
					envelope.setContent(content);
				} else if (children.item(i).getLocalName().equals(labels[6])) {
					Stamp stamp = Stamp.parse(children.item(i));
					envelope.setStamp(stamp);
				} else if (children.item(i).getLocalName().equals(labels[1])) {
					envelope.setEnding(EncodingOption.parse(children.item(i)));
				}
			}
			
			i++;
		} while (true);

		// Checked only after the scan, so an element with no children raises labels[3].
		if (children.getLength() == 0)
			throw new XmlEngineException(labels[3]);
		else
			return envelope;
	}

}

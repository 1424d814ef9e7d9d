/*
 * Reads one XML entry from a DOM node into fields and writes it back as bytes. parse copies up to
 * three attributes (label, kind, source), then walks the node's children, keeping a NamedElement
 * or raw data bytes, where a later matching child overwrites an earlier one. It marks the result
 * parsed only after the loop. encode writes either the nested element or an opening tag with
 * attributes followed by the data bytes. Both methods take their attribute and tag names from the
 * keys table that the static initializer builds once, and both branch on an active check in
 * XmlElementBase.
 */
package pl.com.galmelix.xml.model2;

import lombok.Getter;
import lombok.Setter;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.NamedElement;
import pl.com.galmelix.xml.signature.Defaults;

public class XmlEntry extends XmlBase  {
	///////////////////////////// Variables //////////////////////////
	@Getter @Setter
	private NamedElement element = null;
	@Getter @Setter
	private String kind = null;
	@Getter @Setter
	private String source = null;
	@Getter @Setter
	private byte[] data = null;
	@Getter @Setter
	private String label = null;

	/**
	 * Set only at the end of a completed parse; encode uses it to choose which blank-line call
	 * comes before the data.
	 */
	private boolean parsed = false;
	
	///////////////////////////// Constants //////////////////////////
	public static final String TAG_NAME;

	/**
	 * Holds 11 names indexed by position; parse and encode address attributes and tags only
	 * through these indexes.
	 */
	private static final String[] keys;

	// decodes the packed string table
	static {
		// Decodes two packed blocks into the slots in order. Each block is a run of segments where
		// the first segment is 8 chars long and the char after each segment gives the next
		// segment's length.
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char segmentLength = '\b';
		int pos = -1;
		int seed = 64;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int idx = 0;
			do {
				int mask;
				switch (idx % 7) {
				case 0:
					mask = 116;
					break;
				case 1:
					mask = 31;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 123;
					break;
				case 4:
					mask = 123;
					break;
				case 5:
					mask = 77;
					break;
				default:
					mask = 91;
					break;
				}
				// Each char is XORed with the block seed (64 for the first block, 45 for the
				// second) combined with a mask that repeats every 7 positions.
				chars[idx] = (char) (chars[idx] ^ (seed ^ mask));
				idx++;
			} while (idx < chars.length);
			decoded[count++] = new String(chars).intern();

			if ((pos += segmentLength) < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			// Stops after the second block; after the first one, it resets position, length and
			// seed and goes on.
			if (secondPart)
				break;

			// continue with the second packed block
			packed = "";
			packedLength = "".length();
			segmentLength = '\b';
			pos = -1;
			seed = 45;
			secondPart = true;
		}
		keys = decoded;
		// The entry's own tag name, used by encode for the opening and closing tags.
		TAG_NAME = keys[1];
	}
	
	///////////////////////////// Constructors //////////////////////////
	public XmlEntry() {
	}

	///////////////////////////// Public methods //////////////////////////
	/**
	 * Parses DOM Node to internal repository.
	 * 
	 * @param node
	 *            DOM node
	 * @return parsed entry
	 * @throws XmlException
	 */
	public static XmlEntry parse(Node node) throws XmlException, java.net.URISyntaxException,
			org.apache.xml.security.c14n.CanonicalizationException, javax.xml.transform.TransformerException {
		// When this is true, attributes are not read and the child loop returns before looking at
		// any child.
		boolean expired = XmlElementBase.isNotActive();
		XmlEntry ret = new XmlEntry();
		ret.setNode(node);

		// - - - - - - - - - - - - - - - - - - - attribute - extract it
		NamedNodeMap attrs = node.getAttributes();
		
		// The keys[0] attribute only decides whether the label is read; the value itself comes
		// from keys[4].
		Node att = attrs.getNamedItem(keys[0]);
		// when the flag is set, attributes are skipped and children are read from the first attribute node
		if (!expired) {
			if (att != null)
				ret.setLabel(attrs.getNamedItem(keys[4]).getNodeValue());
			
			att = attrs.getNamedItem(keys[5]);
			if (att != null)
				ret.setKind(attrs.getNamedItem(keys[7]).getNodeValue());
			
			att = attrs.getNamedItem(keys[6]);
			if (att != null)
				ret.setSource(attrs.getNamedItem(keys[9]).getNodeValue());

			// Points the loop at the entry's own children instead of at an attribute node.
			att = node;
		}

		// - - - - - - - - - - - - - - - - - - data
		NodeList children = att.getChildNodes();

		for (int i = 0; i < children.getLength(); ++i) {
			// Returning here skips the final step, so the entry is not marked parsed.
			if (expired)
				return ret;

			Node child = children.item(i);

			if (child == null)
				continue;

			String nm = child.getLocalName();

			// Named children become either the element or serialized raw bytes. Raw bytes are kept
			// only when source is absent or equals keys[10].
			if (nm != null) {
				// ----------------------------------- named element
				if (child.getLocalName().equals(keys[2])) {
					// Clearing data makes the element the payload, but a later raw or text child
					// can set data again.
					ret.setElement(NamedElement.parse(child));
					ret.setData(null);
				}
				// ----------------------------------- element in raw form
				else if (ret.getSource() == null || ret.getSource().equals(keys[10]))
					ret.setData(DomSerializer.serializeNode(child, true));
			}
			// ----------------------------------- direct text data
			else if (ret.getLabel() != null)
				ret.setData(child.getNodeValue().getBytes());
			
			// ----------------------------------- refrence element
			else if (child.getLocalName() != null) {
				if (child.getLocalName().equals(keys[8]))
					ret.setElement(NamedElement.parse(child));
			}
			// ----------------------------------- text node from element
			else if (child.getNodeType() == Node.TEXT_NODE)
				ret.setData(child.getNodeValue().getBytes());
		}

		
		// - - - - - - - - - - - - - - - - - - mark as parsed
		ret.parsed = true;
		
		return ret;
	}


	/**
	 * Converts internal representation to stream of bytes.
	 * 
	 * @return stream of bytes in proper format
	 */
	public byte[] encode(String prefix, String encoding) {
		// When inactive, the element and attribute output is skipped and only source, the data and
		// the closing tag are written.
		boolean valid = XmlElementBase.isActive();
		XmlWriter doc = new XmlWriter(prefix, encoding);

		if (valid) {
			// - - - - - - - - - - - - - - - - - - named element 
			if (element != null) {
				// Wraps the element's own encoding and returns early, so label, kind, source and
				// data are not written.
				doc.writePrefixed(Defaults.getPrefix() + keys[3], dirty);
				doc.writeRawBytes(element.encode("", encoding));
				doc.writeOpenTag(Defaults.getPrefix() + keys[1]);

				return doc.getOutput();
			}
			doc.writeIndented(Defaults.getPrefix() + keys[1]);

			// - - - - - - - - - - - - - - - - - - attributes
			if (label != null)
				doc.writeAttribute(keys[4], label);
			if (kind != null)
				doc.writeAttribute(keys[7], kind);
			if (source != null)
				doc.writeAttribute(keys[9], source);
			
			// An entry with no data is closed on the same line with no body or closing tag.
			if (data == null) {
				doc.writeCloseLine();
				return doc.getOutput();
			}
		}
		else if (encoding != null)
			doc.writeAttribute(keys[9], source);

		// - - - - - - - - - - - - - - - - - - output unparsed text
		if (parsed) {
			// A parsed entry gets a plain blank line; an unparsed one, or any entry when inactive,
			// uses the dirty flag instead.
			doc.writeBlankLine(false);
			if (!valid)
				doc.writeBlankLine(dirty);
		}
		else
			doc.writeBlankLine(dirty);

		doc.writeBytes(data);

		// - - - - - - - - - - - - - - - - - - close tag
		doc.writeOpenTag(Defaults.getPrefix() + keys[1]);

		return doc.getOutput();
	}

	private static XmlException rethrow(XmlException c) {
		return c;
	}
}

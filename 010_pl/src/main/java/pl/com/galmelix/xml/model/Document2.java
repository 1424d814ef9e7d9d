/*
 * Models an XML element made of a title, an optional list of Paragraph pages, a header and an
 * optional footnote, using tag names decoded once into labels by the static block. parse walks the
 * DOM element's direct children and passes each one, by local name, to the matching child type's
 * parse, collecting paragraphs into a list. serialize writes the opening tag, the title, then
 * either the pages or, when there are none, the header, and finally the footnote and rootTag. Both
 * methods call ElementRegistry.getElements() and take the full path only when it returns null.
 */
package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Document2 extends XmlNodeBase {
	public static final String rootTag;
	private CommitmentIndication title = null;
	private ArrayList pages = null;
	private EmptyCommitmentQualifier header = null;
	private Footnote footnote = null;
	
	private static final String[] labels;
	static {
		final String[] names = new String[7];
		// The first call fills names from index 0 and returns the next free slot, so the second
		// call appends after it; rootTag takes the last of the seven slots.
		int counter = unpack("", 24, 118, names, 0);
		unpack("", 53, 28, names, counter);
		labels = names;
		rootTag = labels[6];
	}

	// Decodes the length-prefixed chunks of an encoded blob into out, starting at index; returns the next free index.
	private static int unpack(String packed, int length, int key, String[] out, int index) {
		int[] mask = {54, 53, 25, 111, 10, 78, 97};
		int pos = 0;
		while(true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int k = 0;
			do {
				// Each char is XORed with the key combined with a mask entry picked by k modulo 7,
				// so the mask pattern repeats every seven characters.
				chars[k] = (char)(chars[k] ^ (key ^ mask[k % 7]));
				k++;
			} while(k < chars.length);
			out[index++] = new String(chars).intern();
			pos += length;
			if(pos >= packed.length())
				return index;
			// For example, a first chunk of length 24 ends at pos 24; the char there gives the
			// next chunk's length, and pos moves to 25, where that chunk starts.
			length = packed.charAt(pos);
			pos++;
		}
	}

	public EmptyCommitmentQualifier getHeader() {
		return header;
	}

	public void setHeader(EmptyCommitmentQualifier header) {
		this.header = header;
	}

	public CommitmentIndication getTitle() {
		return title;
	}

	public void setTitle(CommitmentIndication title) {
		this.title = title;
	}

	public Footnote getFootnote() {
		return footnote;
	}

	public void setFootnote(Footnote footnote) {
		this.footnote = footnote;
	}

	public ArrayList getPages() {
		return pages;
	}

	public void setPages(ArrayList pages) {
		this.pages = pages;
	}

	public byte[] serialize(String prefix, String namespace, String indent) {
		XmlElement elements[] = ElementRegistry.getElements();
		XmlWriter writer = new XmlWriter(namespace, indent);
		writer.writePrefixed(prefix + labels[0], valid);
		// The title is serialized unconditionally, so it must be set before serialize is called.
		byte indSpace[] = title.serialize(prefix, namespace + "", indent);
		done: {
			if(elements == null) {
				writer.writeRawBytes(indSpace);
				// When pages is set, each entry is cast to Paragraph and written in list order,
				// and the header is skipped; the header is serialized only when pages is null.
				if(pages != null) {
					for(int i = 0; i < pages.size(); i++) {
						writer.writeRawBytes(((Paragraph)pages.get(i)).serialize(prefix, namespace + "", indent));
						if(elements != null)
							break done;
					}
					break done;
				}
				indSpace = header.serialize(prefix, namespace + "", indent);
			}
			writer.writeRawBytes(indSpace);
		}
		if(footnote != null)
			writer.writeRawBytes(footnote.serialize(prefix, namespace + "", indent));
		writer.writeOpenTag(prefix + labels[6]);
		return writer.getOutput();
	}

	public static Document2 parse(Node element, int xmlVersion) throws XmlException {
		Document2 ret = new Document2();
		ret.setNode(element);
		ret.setIndex(xmlVersion);
		XmlElement elements[] = ElementRegistry.getElements();
		NodeList nodes;
		ArrayList paragraphs;
		paragraphs = null;
		nodes = element.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++) {
			if(elements != null)
				break;
			String nodeName = nodes.item(i).getLocalName();
			if(nodeName != null) {
				if(nodes.item(i).getLocalName().equals(labels[3])) {
					CommitmentIndication heading = CommitmentIndication.parse(nodes.item(i), xmlVersion);
					ret.setTitle(heading);
				} else if(nodes.item(i).getLocalName().equals(labels[2])) {
					Paragraph p = Paragraph.parse(nodes.item(i), xmlVersion);
					// The list is created lazily, so pages stays null when no paragraph child
					// exists.
					if(paragraphs == null)
						paragraphs = new ArrayList();
					paragraphs.add(p);
				} else if(nodes.item(i).getLocalName().equals(labels[1])) {
					EmptyCommitmentQualifier subHeading = EmptyCommitmentQualifier.parse(nodes.item(i), xmlVersion);
					ret.setHeader(subHeading);
				} else if(nodes.item(i).getLocalName().equals(labels[4]))
					ret.setFootnote(Footnote.parse(nodes.item(i), xmlVersion));
			}
		}
		if(paragraphs != null)
			ret.setPages(paragraphs);
		// An element with no child nodes at all is rejected, after the loop has run zero times.
		if(nodes.getLength() == 0)
			throw new XmlException(labels[5]);
		return ret;
	}
}

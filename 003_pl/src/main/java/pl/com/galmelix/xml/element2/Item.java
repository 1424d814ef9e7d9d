/*
 * Represents an element with an optional URI attribute and header, footer and note children, read
 * from a DOM node by fromNode and written back by toBytes. fromNode walks the child nodes, sends
 * each one by local name to the matching child parser, and passes its index to the footer and
 * note. toBytes emits the header and footer encodings, then the note when present, inside the
 * element's tags. Every tag and attribute name is looked up in a seven-entry table built once at
 * class load.
 */
package pl.com.galmelix.xml.element2;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Item extends XmlNodeHolder {

	public static final String tagName;

	private URI uri = null;
	private Header2 header = null;
	private Footer2 footer = null;
	private Note note = null;

	public Header2 getHeader() {
		return header;
	}

	public void setHeader(Header2 header) {
		this.header = header;
	}

	public Footer2 getFooter() {
		return footer;
	}

	public void setFooter(Footer2 footer) {
		this.footer = footer;
	}

	public Note getNote() {
		return note;
	}

	public void setNote(Note note) {
		this.note = note;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	/**
	 * Header and footer must be set before calling, since both are dereferenced without a check.
	 * The note is written only when present.
	 */
	public byte[] toBytes(String prefix, String indentation, String lineEnd) {
		XmlWriter w = new XmlWriter(indentation, lineEnd);
		w.writeIndented(prefix + lookupNames[2]);
		if (uri != null)
			w.writeAttribute(lookupNames[4], uri.toASCIIString());
		w.writeBlankLine(active);
		w.writeRawBytes(header.serialize(indentation + "", lineEnd));
		w.writeRawBytes(footer.serialize(prefix, indentation + "", lineEnd));
		if (note != null)
			w.writeRawBytes(note.toBytes(prefix, indentation + "", lineEnd));
		w.writeOpenTag(prefix + lookupNames[5]);
		return w.getOutput();
	}

	// Decodes the name table; the names come from two packed texts, each with its own key.
	private static final String[] lookupNames;
	static {
		String[] dict = new String[7];
		int dictPtr = 0;
		String encrypedText = "";
		int encrypedTextLen = encrypedText.length();
		int patternLen = 3;
		int segmentStartIndex = -1;
		int key = 110;
		boolean secondText = false;
		while (true) {
			segmentStartIndex++;
			char[] chars = encrypedText.substring(segmentStartIndex, segmentStartIndex + patternLen).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0: mask = 24; break;
				case 1: mask = 100; break;
				case 2: mask = 41; break;
				case 3: mask = 103; break;
				case 4: mask = 23; break;
				case 5: mask = 5; break;
				default: mask = 43; break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			dict[dictPtr++] = new String(chars).intern();
			segmentStartIndex += patternLen;
			if (segmentStartIndex < encrypedTextLen) {
				patternLen = encrypedText.charAt(segmentStartIndex);
				continue;
			}
			// When the first packed text runs out, the loop restarts on the second text with its
			// own key and first segment length. Finishing the second text ends the loop.
			if (secondText)
				break;
			secondText = true;
			encrypedText = "";
			encrypedTextLen = encrypedText.length();
			patternLen = 13;
			segmentStartIndex = -1;
			key = 38;
		}
		lookupNames = dict;
		tagName = lookupNames[5];
	}

	/**
	 * A malformed URI value is rethrown as XmlException, keeping the original message and cause.
	 * Children are matched by local name in separate if tests, so a repeated child calls the
	 * setter again and the last one wins.
	 */
	public static Item fromNode(Node node, int index) throws XmlException {
		Item se = new Item();
		se.setNode(node);
		se.setIndex(index);
		NamedNodeMap attrs = node.getAttributes();
		if (attrs.getNamedItem(lookupNames[0]) != null) {
			try {se.setUri(new URI(attrs.getNamedItem(lookupNames[4]).getNodeValue()));}
			catch (URISyntaxException e) {throw new XmlException(e.getMessage(), e);}
		}

		NodeList l = node.getChildNodes();
		for (int c=0; c<l.getLength(); c++) {
			 String name = l.item(c).getLocalName();
			 // Text and comment nodes have a null local name and are skipped.
			 if (name != null)
			 {
				if (l.item(c).getLocalName().equals(lookupNames[1]))
	                se.setHeader(Header2.parse(l.item(c)));
				if (l.item(c).getLocalName().equals(lookupNames[3]))
	                se.setFooter(Footer2.parse(l.item(c), index));
	            if (l.item(c).getLocalName().equals(lookupNames[6]))
	            	se.setNote(Note.fromNode(l.item(c), index));
			}
		}
		return se;
	}
}

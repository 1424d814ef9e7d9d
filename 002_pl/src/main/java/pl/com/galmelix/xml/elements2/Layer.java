/*
 * Holds up to four optional child blocks (title, body, summary, notes) for one XML element, reads
 * them from a DOM node and writes them back out as bytes. parse sends each child to the matching
 * block's own parse by local name; serialize writes opening text, each present block's bytes, then
 * a closing tag. A Config flag changes which children are read and written, and every tag name
 * comes from the keys table the static initializer builds at class load.
 */
package pl.com.galmelix.xml.elements2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Layer extends XmlElement {
	/**
	 * Assigned in the static initializer from keys[2], once the table is built.
	 */
	public static final String tagName;

	private TitleBlock title = null;
	private BodyBlock body = null;
	private SummaryBlock summary = null;
	private NotesBlock notes = null;

	public Layer() {
	}

	public TitleBlock getTitle() {
		return title;
	}

	public void setTitle(TitleBlock title) {
		this.title = title;
	}

	public NotesBlock getNotes() {
		return notes;
	}

	public void setNotes(NotesBlock notes) {
		this.notes = notes;
	}

	public SummaryBlock getSummary() {
		return summary;
	}

	public void setSummary(SummaryBlock summary) {
		this.summary = summary;
	}

	public BodyBlock getBody() {
		return body;
	}

	public void setBody(BodyBlock body) {
		this.body = body;
	}

	/**
	 * Uses a fresh XmlWriter. With the Config flag set, title, body and summary are written in
	 * that order when non-null. The nested checks all test the same value, so either all three can
	 * be written or none. Notes is written whenever non-null, whatever the flag.
	 */
	public byte[] serialize(String indent, String charset, String version) {
		boolean flag = Config.checkE();
		XmlWriter _xw = new XmlWriter(charset, version);
		_xw.writePrefixed(indent + keys[3], dirty);
		if(flag) {
			if(title != null)
				_xw.writeRawBytes(title.serialize(indent, charset + "", version));
			if(flag) {
				if(body != null)
					_xw.writeRawBytes(body.serialize(indent, charset + "", version));
				if(flag) {
					if(summary != null)
						_xw.writeRawBytes(summary.serialize(indent, charset + "", version));
				}
			}
		}
		if(notes != null)
			_xw.writeRawBytes(notes.serialize(indent, charset + "", version));
		// The closing text uses keys[2], the same entry tagName holds, so the two stay in step.
		_xw.writeOpenTag(indent + keys[2]);
		return _xw.getOutput();
	}

	/**
	 * Each match calls a setter, so a later child with the same name replaces an earlier one.
	 */
	public static Layer parse(Node baseNode, int depth) throws XmlException {
		Layer r = new Layer();
		r.setNode(baseNode);
		boolean flag = Config.checkE();
		r.setIndex(depth);
		NodeList children = baseNode.getChildNodes();
		for(int i = 0; i < children.getLength(); i++) {
			String localName = children.item(i).getLocalName();
			if(!flag) {
				// without the flag only the first child is looked at, and only as notes
				if(localName.equals(keys[1]))
					r.setNotes(NotesBlock.parse(children.item(i), depth));
				break;
			}
			// Children such as text nodes report a null local name; skipping them keeps the equals
			// calls below from throwing.
			if(localName == null)
				continue;
			if(localName.equals(keys[1]))
				r.setTitle(TitleBlock.parse(children.item(i), depth));
			if(localName.equals(keys[5]))
				r.setBody(BodyBlock.parse(children.item(i), depth));
			if(localName.equals(keys[0]))
				r.setSummary(SummaryBlock.parse(children.item(i), depth));
			if(localName.equals(keys[4]))
				r.setNotes(NotesBlock.parse(children.item(i), depth));
		}
		return r;
	}

	private static final String keys[];
	// decodes the string table
	static {
		String decoded[] = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\n';
		int key = 4;
		boolean lastPass = false;
		int pos = -1;
		while(true) {
			pos++;
			char chars[] = packed.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
				case 0:
					mask = 10;
					break;

				case 1:
					mask = 86;
					break;

				case 2:
					mask = 31;
					break;

				case 3:
					mask = 100;
					break;

				case 4:
					mask = 120;
					break;

				case 5:
					mask = 71;
					break;

				default:
					mask = 87;
					break;
				}
				// Each character is XORed with key ^ mask, the mask cycling through seven values
				// by position within the segment.
				chars[index] ^= (char) (key ^ mask);
				index++;
			} while(index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if(pos < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if(lastPass)
				break;
			packed = "";
			packedLength = packed.length();
			segmentLength = '\013';
			key = 87;
			lastPass = true;
			pos = -1;
		}
		keys = decoded;
		tagName = keys[2];
	}
}

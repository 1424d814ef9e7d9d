/*
 * Models an XML element with up to four optional child elements: a header, a footer, a sidebar and
 * a body. parse walks the DOM children of a node and matches each child's local name against the
 * static lookupNames table to pick the child type whose parse method builds it. serialize does the
 * reverse: it writes a prefixed start using lookupNames[2], appends each non-null child's own
 * serialized bytes, and finishes with writeOpenTag on lookupNames[3]. Both methods call
 * Registry.getElements() first, and both rely on the static initializer having filled lookupNames.
 */
package pl.com.galmelix.xml.model;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.Footer3;
import pl.com.galmelix.xml.element2.Notes;
import pl.com.galmelix.xml.element2.Summary;
import pl.com.galmelix.xml.element2.Title2;

public class Frame2 extends XmlNodeBase {

	/**
	 * Set by the static initializer to lookupNames[3], the same name serialize passes to
	 * writeOpenTag as its last step.
	 */
	public static final String tagName;
	/**
	 * All four child fields stay null until a setter or parse fills them, and serialize skips any
	 * that are null.
	 */
	private Title2 header = null;
	private Footer3 footer = null;

	private Notes sidebar = null;
	private Summary body = null;

	public Title2 getHeader() {
		return header;
	}

	public void setHeader(Title2 header) {
		this.header = header;
	}

	public Summary getBody() {
		return body;
	}

	public void setBody(Summary body) {
		this.body = body;
	}

	public Notes getSidebar() {
		return sidebar;
	}

	public void setSidebar(Notes sidebar) {
		this.sidebar = sidebar;
	}

	public Footer3 getFooter() {
		return footer;
	}

	public void setFooter(Footer3 footer) {
		this.footer = footer;
	}

	/**
	 * Each call uses a fresh XmlWriter, so calls share no state. Children are written in the fixed
	 * order header, footer, sidebar, body, whatever order they had in the parsed document. Each
	 * child gets the same margin, namespace and encoding.
	 */
	public byte[] serialize(String margin, String namespace, String encoding) {
		Registry.getElements();
		XmlWriter writer = new XmlWriter (namespace, encoding);
		writer.writePrefixed(margin + lookupNames[2], valid);
		if (null != header)
			writer.writeRawBytes(header.serialize(margin, namespace + "", encoding));
		if (null != footer)
			writer.writeRawBytes(footer.serialize(margin, namespace + "", encoding));
		if (null != sidebar)
			writer.writeRawBytes(sidebar.serialize(margin, namespace + "", encoding));
		if (null != body)
			writer.writeRawBytes(body.serialize(margin, namespace + "", encoding));
		writer.writeOpenTag(margin + lookupNames[3]);
		return writer.getOutput();
	}

	/**
	 * Children whose local name is null, such as text and comment nodes, are skipped. A repeated
	 * child name calls the setter again, so the last occurrence wins. recursionLevel is stored
	 * through setIndex and passed unchanged to every child parse.
	 */
	public static Frame2 parse(Node baseNode, int recursionLevel)
			throws XmlException {
		Registry.getElements();
		Frame2 inst = new Frame2();
		inst.setNode(baseNode);
		inst.setIndex(recursionLevel);
		NodeList nodelist = baseNode.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++) {
			if (nodelist.item(i).getLocalName() != null) {
				if (nodelist.item(i).getLocalName().equals(lookupNames[0]))
					inst.setHeader(Title2.parse(nodelist.item(i),
							recursionLevel));
				if (nodelist.item(i).getLocalName().equals(lookupNames[1]))
					inst.setFooter(Footer3.parse(nodelist.item(i),
							recursionLevel));
				// Index 5 selects the sidebar and index 4 the body, so the table order differs
				// from the order serialize writes them in.
				if (nodelist.item(i).getLocalName().equals(lookupNames[5]))
					inst.setSidebar(Notes.parse(nodelist.item(i),
							recursionLevel));
				if (nodelist.item(i).getLocalName().equals(lookupNames[4]))
					inst.setBody(Summary.parse(nodelist.item(i),
							recursionLevel));
			}

		}
		return inst;
	}

	private static final String[] lookupNames;

	// Decodes the lookup names from length-prefixed chunks of two packed sources.
	static {
		// Six names are produced, one per chunk across both sources. Each character of a chunk is
		// XORed with key ^ mask, where mask cycles through seven values by position. The character
		// after a chunk gives the length of the next one.
		String[] buffer0 = new String[6];
		int n = 0;
		String strObj = "";
		int strLength = strObj.length();
		int chunkLength = 4;
		int key = 125;
		boolean lastSource = false;
		int offset = -1;
		while (true) {
			offset++;
			char[] chunk = strObj.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 37;
					break;
				case 1:
					mask = 102;
					break;
				case 2:
					mask = 50;
					break;
				case 3:
					mask = 13;
					break;
				case 4:
					mask = 17;
					break;
				case 5:
					mask = 89;
					break;
				default:
					mask = 13;
					break;
				}
				chunk[pos] = (char) (chunk[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chunk.length);
			buffer0[n++] = new String(chunk).intern();
			offset += chunkLength;
			if (offset < strLength) {
				chunkLength = strObj.charAt(offset);
				continue;
			}
			if (lastSource)
				break;
			lastSource = true;
			strObj = "";
			strLength = strObj.length();
			chunkLength = 11;
			key = 103;
			offset = -1;
		}
		lookupNames = buffer0;
		// Assigned only after lookupNames is complete, because it reads from that array.
		tagName = lookupNames[3];
	}
	private static XmlException rethrow(XmlException throwable) { return throwable; }

}

/*
 * Binds one XML element to an object holding a label attribute and two child parts, converting in
 * both directions. toBytes writes a table name and the label through an XmlWriter, then the
 * children's own serialised bytes, handler bytes and ELEMENT_NAME. parse reads the label and hands
 * recognised child elements to the KeyInfo, DigestInfo and Handler2 parsers by local name. Both
 * methods first read Registry.getElements(), and a non-null result suppresses the child parts on
 * either side.
 */
package pl.com.galmelix.xml.binding;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.envelope.XmlContext;
import pl.com.galmelix.xml.model.Registry;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class PageReport extends XmlContext {

	/**
	 * Assigned in the static initialiser rather than from a literal, so it is not a compile-time
	 * constant and is read from this class at run time.
	 */
	public static final String ELEMENT_NAME;

	private String label = null;
	private KeyInfo detail = null;
	private DigestInfo footer = null;
	/**
	 * Six decoded names addressed by fixed index in toBytes and parse, so their order in the table
	 * matters.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0012';
		int offset = -1;
		int key = 116;
		boolean lastBlock = false;
		// The first chunk length is given up front and each later length is the character just
		// after the previous chunk; once one block is used up, a second block with its own key and
		// starting length is read, and lastBlock stops the loop after that.
		while (true)
		{
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			// each character is XOR-ed with the key and a mask cycling through seven values
			do
			{
				int mask;
				switch (pos % 7)
				{
				case 0:
					mask = 110;
					break;
				case 1:
					mask = 6;
					break;
				case 2:
					mask = 114;
					break;
				case 3:
					mask = 78;
					break;
				case 4:
					mask = 90;
					break;
				case 5:
					mask = 26;
					break;
				default:
					mask = 107;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			}
			while (pos < chars.length);
			// Entries are stored in decode order, which is what the fixed indices used elsewhere
			// rely on.
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < dataLength)
			{
				chunkLength = data.charAt(offset);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '1';
			offset = -1;
			key = 101;
			lastBlock = true;
		}
		strings = decoded;
		ELEMENT_NAME = strings[5];
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public KeyInfo getDetail() {
		return detail;
	}

	public void setDetail(KeyInfo detail) {
		this.detail = detail;
	}

	public DigestInfo getFooter() {
		return footer;
	}

	public void setFooter(DigestInfo footer) {
		this.footer = footer;
	}

	/**
	 * Each child gets the same indent and charset as this writer, so its raw bytes fit into the
	 * output unchanged.
	 */
	public byte[] toBytes(String spaces, String charset) {
		XmlWriter xw;
		XmlElement[] markers;
		xw = new XmlWriter(spaces, charset);
		markers = Registry.getElements();
		xw.writeIndented(strings[1]);
		xw.writeAttribute(strings[3], label);
		xw.writeBlankLine(dirty);
		// Children appear only when the registry returns no markers; detail may be null here, but
		// footer is always written in this branch, so it must be set.
		if (markers == null)
		{
			if (detail != null)
			{
				xw.writeRawBytes(detail.toBytes(spaces + "", charset));
			}
			xw.writeRawBytes(footer.toBytes(spaces + "", charset));
		}
		// Handler bytes, from the inherited field, are written whether or not markers are present.
		if (handler != null)
		{
			xw.writeRawBytes(handler.readBytes(spaces + "", charset));
		}
		xw.writeOpenTag(strings[5]);
		byte[] bytes = xw.getOutput();
		// Once output is captured, a non-null marker array makes the registry flags be replaced by
		// a new two-slot array holding two nulls.
		if (markers != null)
		{
			Registry.setFlags(new XmlElement[2]);
		}
		return bytes;
	}

	/**
	 * Builds a PageReport bound to node, reading the label attribute and then scanning child nodes
	 * in document order.
	 */
	public static PageReport parse(Node node) throws XmlException {
		XmlElement[] markers;
		PageReport pr;		
		NamedNodeMap nnm;	
		Node n;				
		Node parent;
		NodeList nl;		
		
		markers = Registry.getElements();
		pr = new PageReport();
		pr.setNode(node);
		
		nnm = node.getAttributes();
		n = nnm.getNamedItem(strings[2]);
		if (markers != null)
		{
			// with markers set, children are read from the attribute node
			parent = n;
		}
		else
		{
			if (n != null)
			{
				pr.setLabel(nnm.getNamedItem(strings[2]).getNodeValue());
			}
			parent = node;
		}
		nl = parent.getChildNodes();
		int i = -1;
		while (true)
		{
			// The loop ends at the end of the list, or at once when markers are present, leaving
			// detail and footer null.
			if (++i >= nl.getLength()) break;
			if (markers != null) break;
			// Children without a local name, such as text and comment nodes, are skipped; a
			// repeated child name overwrites the earlier value.
			if (nl.item(i).getLocalName() != null)
			{
				if (nl.item(i).getLocalName().equals(KeyInfo.algorithm))
				{
					pr.setDetail(KeyInfo.parse(nl.item(i)));
				}
				else if (nl.item(i).getLocalName().equals(DigestInfo.algorithm))
				{
					pr.setFooter(DigestInfo.parse(nl.item(i)));
				}
				else if (nl.item(i).getLocalName().equals(strings[0]))
				{
					pr.setHandler(Handler2.parse(nl.item(i)));
				}
			}
		}
		// The empty check runs only after the scan, so a node with three unrecognised children
		// still parses, with every part null.
		if (nl.getLength() == 0)
		{
			throw new XmlException(strings[4]);
		}
		return pr;
	}
}

/*
 * Maps one XML element to an object holding a label attribute, an optional CipherInfo header and a
 * ChannelList footer, converting both ways. toBytes writes a table name and the label through an
 * XmlWriter, then header and footer bytes when the registry has no markers, then handler bytes and
 * ELEMENT_NAME. parse reads the label and hands recognised children to CipherInfo.parse,
 * ChannelList.parseNode and Handler2.parse. The marker array from Registry.getElements() governs
 * both directions, while a separate Resources.controlFlags() check decides whether toBytes resets
 * the registry flags.
 */
package pl.com.galmelix.xml.binding;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.elements2.Resources;
import pl.com.galmelix.xml.envelope.XmlContext;
import pl.com.galmelix.xml.model.Registry;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.elements2.ChannelList;

public class PageSummary extends XmlContext {
	
	/**
	 * Set only in the static initialiser from table entry 0, the same entry toBytes writes last.
	 */
	public static final String ELEMENT_NAME;

	private String label = null;
	private CipherInfo header = null;
	private ChannelList footer = null;
	/**
	 * Seven decoded names looked up by position in toBytes and parse.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0019';
		int offset = -1;
		int key = 118;
		boolean lastBlock = false;
		// Each pass takes one chunk whose length is the character just after the previous chunk;
		// after the first block is used up, a second block is read with its own key and starting
		// length.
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
					mask = 100;
					break;
				case 1:
					mask = 96;
					break;
				case 2:
					mask = 96;
					break;
				case 3:
					mask = 46;
					break;
				case 4:
					mask = 127;
					break;
				case 5:
					mask = 17;
					break;
				default:
					mask = 27;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			}
			while (pos < chars.length);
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
			// The second block restarts at offset -1 with key 93, and lastBlock ensures no third
			// block is read.
			chunkLength = '\u0019';
			offset = -1;
			key = 93;
			lastBlock = true;
		}
		strings = decoded;
		ELEMENT_NAME = strings[0];
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ChannelList getFooter() {
		return footer;
	}

	public void setFooter(ChannelList footer) {
		this.footer = footer;
	}

	public CipherInfo getHeader() {
		return header;
	}

	public void setHeader(CipherInfo header) {
		this.header = header;
	}
	
	/**
	 * Unlike PageReport, markers are read after the label is written, so the registry state only
	 * affects the child parts.
	 */
	public byte[] toBytes(String spaces, String charset) {
		XmlWriter xw;
		XmlElement[] markers;
		xw = new XmlWriter(spaces, charset);
		xw.writeIndented(strings[5]);
		xw.writeAttribute(strings[1], label);
		xw.writeBlankLine(dirty);
		markers = Registry.getElements();
		// header may be null here, but footer is always written in this branch, so it must be set
		// whenever markers are absent.
		if (markers == null)
		{
			if (header != null)
			{
				xw.writeRawBytes(header.toBytes(spaces + "", charset));
			}
			xw.writeRawBytes(footer.toBytes(spaces + "", charset));
		}
		if (handler != null)
		{
			xw.writeRawBytes(handler.readBytes(spaces + "", charset));
		}
		xw.writeOpenTag(strings[0]);
		byte[] bytes = xw.getOutput();
		// The reset depends on Resources.controlFlags() and not on markers, so it can run even
		// after the children were written; the new array holds one null.
		if (Resources.controlFlags() == null)
		{
			Registry.setFlags(new XmlElement[1]);
		}
		return bytes;
	}
	
	/**
	 * Returns a new PageSummary bound to node; the label is read from table entry 6, while toBytes
	 * writes it under entry 1.
	 */
	public static PageSummary parse(Node node) throws XmlException {
		XmlElement[] markers;
		PageSummary ps;		
		NamedNodeMap nnm;	
		Node n;				
		Node parent;
		NodeList nl;		
		ps = new PageSummary();
		ps.setNode(node);
		markers = Registry.getElements();
		nnm = node.getAttributes();
		n = nnm.getNamedItem(strings[6]);
		if (markers != null)
		{
			// with markers set, children are read from the attribute node
			parent = n;
		}
		else
		{
			if (n != null)
			{
				ps.setLabel(nnm.getNamedItem(strings[6]).getNodeValue());
			}
			parent = node;
		}
		nl = parent.getChildNodes();
		int i = -1;
		while (true)
		{
			// Once markers are present, the scan stops before the first child, leaving header and
			// footer null.
			if (++i >= nl.getLength()) break;
			if (markers != null) break;
			// Dispatch compares local names only, so a namespace prefix does not matter; a later
			// child with the same name replaces the earlier value.
			if (nl.item(i).getLocalName() != null)
			{
				if (nl.item(i).getLocalName().equals(CipherInfo.algorithm))
				{
					ps.setHeader(CipherInfo.parse(nl.item(i)));
				}
				else if (nl.item(i).getLocalName().equals(strings[4]))
				{
					ps.setFooter(ChannelList.parseNode(nl.item(i)));
				}
				else if (nl.item(i).getLocalName().equals(strings[2]))
				{
					ps.setHandler(Handler2.parse(nl.item(i)));
				}
			}
		}
		// Only a node with no child nodes at all is rejected, and only after the scan has
		// finished.
		if (nl.getLength() == 0)
		{
			throw new XmlException(strings[3]);
		}
		return ps;
	}
}

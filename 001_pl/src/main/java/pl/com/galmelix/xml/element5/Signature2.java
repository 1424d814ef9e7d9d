/*
 * Holds two optional string attributes of an element that Envelope parses, reads them from a DOM
 * node and writes them back through XmlWriter. A static initializer fills a six-entry string table
 * at class load. Attribute and element names come from that table by index, and NAME exposes one
 * entry. encode writes an attribute only for a non-null field.
 */
package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlEngineException;
import pl.com.galmelix.xml.XmlWriter;

public class Signature2 extends NodeBase {
	/**
	 * Both fields stay null until a setter or parse fills them, and null means encode leaves the
	 * attribute out.
	 */
	private String sessionId = null, sessionKey = null;
	private static final String[] names;
	public static final String NAME;
	static {
		// decode the string table: length-prefixed chunks, each char xored with the part key and a 7-entry mask
		String encoded = "";
		int length = encoded.length();
		String[] namesDecoded = new String[6];
		int decodedOffset = 0;
		int digit = -1;
		char hi = 3;
		int key = 31;
		boolean secondPart = false;
		while (true) {
			digit++;
			// Works the same way as the Envelope table: hi gives the chunk length, and each
			// following length is read from the char just before its chunk.
			char[] chars = encoded.substring(digit, digit + hi).toCharArray();
			int idx = 0;
			do {
				int mask;
				switch (idx % 7) {
				case 0:
					mask = 10;
					break;
				case 1:
					mask = 30;
					break;
				case 2:
					mask = 107;
					break;
				case 3:
					mask = 26;
					break;
				case 4:
					mask = 93;
					break;
				case 5:
					mask = 83;
					break;
				default:
					mask = 18;
					break;
				}
				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
				idx++;
			} while (idx < chars.length);
			namesDecoded[decodedOffset++] = new String(chars).intern();
			if ((digit += hi) < length) {
				hi = encoded.charAt(digit);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			length = encoded.length();
			digit = -1;
			hi = 7;
			key = 116;
			secondPart = true;
		}
		names = namesDecoded;
		NAME = names[2];
	}
	public String getSessionKey() {
		return this.sessionKey;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public String getSessionId() {
		return this.sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public byte[] encode(String prefix, String prettyOutput, String output) {
		var writer = new XmlWriter(prettyOutput, output);
		// prefix is joined to the name with no separator added, so any separator must already be
		// part of prefix.
		writer.writeIndented(prefix + names[4]);
		{
			if (this.sessionId != null)
				writer.writeAttribute(names[0], this.sessionId);
			if (this.sessionKey != null)
				writer.writeAttribute(
						names[1], this.sessionKey);
			// Runs whether or not an attribute was written, so an element with both fields null is
			// still closed.
			writer.writeCloseLine();

		}
		return writer.getOutput();
	}
	/**
	 * Only attributes are read and child nodes are never examined. A missing attribute leaves its
	 * field null.
	 */
	public static Signature2 parse(Node node, int version) throws XmlEngineException {
		var item = new Signature2();
		item.setNode(node);
		item.setIndex(version);
		var attr = node.getAttributes();
		if (attr.getNamedItem(names[3]) != null)
			item.setSessionId(attr.getNamedItem(names[0]).getNodeValue());
		if (attr.getNamedItem(names[5]) != null)
			item.setSessionKey(attr.getNamedItem(names[1]).getNodeValue());
		return item;
	}
}

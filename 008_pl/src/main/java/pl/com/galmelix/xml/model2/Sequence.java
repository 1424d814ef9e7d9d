/*
 * Holds an ordered list of Signer items and converts it to and from XML. parse uses Signer.fromXml
 * to collect every child whose local name matches. serialize and serializeWithPrefix wrap each
 * item's sign output between a start tag and an end tag. The two differ in whether the prefix
 * comes from Defaults or from the caller. Tag names and the error message come from the TAGS
 * table, which the static initializer fills.
 */
package pl.com.galmelix.xml.model2;

import pl.com.galmelix.xml.signature.Defaults;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Signer;

public class Sequence extends XmlBase {
	private static final String[] TAGS;
	public static final String NAME;
	/**
	 * Items are kept in insertion or document order, and that order is the order in which they are
	 * serialized.
	 */
	private ArrayList<Signer> items = new ArrayList<Signer>();

	// Decodes the string table.
	static {
		String[] values = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Length of the first chunk; later lengths are read from the data stream itself.
		char chunkLength = '\n';
		int pos = -1;
		decoding:
		while (true) {
			int key = 65;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int currentKey = key;
				boolean checkDone = charCount > 1;
				while (true) {
					if (checkDone) {
						if (charCount <= index) {
							String value = new String(chars).intern();
							switch (currentMode) {
								case 0:
									values[count++] = value;
									if ((pos += chunkLength) < dataLength) {
										chunkLength = data.charAt(pos);
										break;
									}
									TAGS = values;
									NAME = Sequence.TAGS[0];
									break decoding;
								default:
									values[count++] = value;
									if ((pos += chunkLength) < dataLength) {
										chunkLength = data.charAt(pos);
										continue decoding;
									}
									data = "";
									dataLength = "".length();
									chunkLength = '\n';
									pos = -1;
									break;
							}
							key = 62;
							pos++;
							chunk = data.substring(pos, pos + chunkLength);
							mode = 0;
							break;
						}
						checkDone = false;
						continue;
					}
					int charKey = currentKey;
					char[] target = chars;
					int at = index;
					while (true) {
						char original = target[at];
						int salt;
						// The salt is chosen by position modulo 7, so index 2 uses 83; cases 5 and
						// 6 both use 76.
						switch (index % 7) {
							case 0:
								salt = 74;
								break;
							case 1:
								salt = 125;
								break;
							case 2:
								salt = 83;
								break;
							case 3:
								salt = 44;
								break;
							case 4:
								salt = 89;
								break;
							case 5:
								salt = 76;
								break;
							default:
								salt = 76;
								break;
						}
						target[at] = (char) (original ^ (charKey ^ salt));
						index++;
						if (currentKey != 0) {
							checkDone = true;
							break;
						}
						charKey = currentKey;
						target = chars;
						at = currentKey;
					}
				}
			}
		}
	}

	public Sequence() {
		super();
	}

	public ArrayList<Signer> getItems() {
		return items;
	}

	/**
	 * Copies the list into an array of exactly its size, so three items give a length-3 array.
	 * Reordering that array leaves items untouched.
	 */
	public Signer[] toArray() {
		Signer[] res = new Signer[items.size()];
		res = items.toArray(res);
		return res;
	}

	public void setItems(ArrayList<Signer> items) {
		this.items = items;
	}

	public void addItem(Signer item) {
		items.add(item);
	}

	/**
	 * Each item is written in list order as the bytes returned by its sign call. An empty list
	 * yields only the two TAGS[0] tags.
	 */
	public byte[] serialize(String indent, String lineSep) {
		XmlWriter xw = new XmlWriter(indent, lineSep);
		xw.writePrefixed(Defaults.getPrefix() + TAGS[0], dirty);
		for (int i = 0; i < items.size(); i++) {
			xw.writeRawBytes(items.get(i).sign(
					indent + "", lineSep));
		}
		xw.writeOpenTag(Defaults.getPrefix() + TAGS[0]);
		return xw.getOutput();
	}

	/**
	 * Works like serialize, except that the caller's prefix replaces Defaults.getPrefix() for this
	 * element and is also passed to each item's sign call. The start tag uses TAGS[2] instead of
	 * TAGS[0].
	 */
	public byte[] serializeWithPrefix(String prefix, String indent,
			String lineSep) {
		XmlWriter xw = new XmlWriter(indent, lineSep);
		xw.writePrefixed(prefix + TAGS[2], dirty);
		for (int i = 0; i < items.size(); i++) {
			xw.writeRawBytes(items.get(i).sign(prefix,
					indent + "", lineSep));
		}
		xw.writeOpenTag(prefix + TAGS[0]);
		return xw.getOutput();
	}

	/**
	 * Children that are unnamed or do not match are ignored, and matching children keep their
	 * document order.
	 */
	public static Sequence parse(Node n) throws XmlException {
		Sequence res = new Sequence();
		res.setNode(n);
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if ((nl.item(i).getLocalName() != null) && (nl.item(i).getLocalName().equals(TAGS[3]))) {
				Signer cm = Signer.fromXml(nl.item(i));
				res.items.add(cm);
			}
		}
		// All child nodes are counted, so whitespace-only content passes. Only a childless element
		// throws, with TAGS[1] as the message.
		if (nl.getLength() == 0) {
			throw new XmlException(TAGS[1]);
		}
		return res;
	}
}

/*
 * Models an XML element that pairs a title, a PrimaryElement, with a Body and converts it to and
 * from XML. parse assigns the children it finds by local name. serialize writes a start tag, the
 * title's bytes, the body's bytes and a final tag through XmlWriter. Tag names come from the TAGS
 * table, which the static initializer fills once.
 */
package pl.com.galmelix.xml.model2;

import pl.com.galmelix.xml.signature.Defaults;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Label extends XmlBase {
	/**
	 * Decoded tag names, used by index; NAME aliases entry 0.
	 */
	private static final String[] TAGS;
	public static final String NAME;
	private PrimaryElement title = null;
	private Body body = null;

	// Decodes the string table.
	static {
		String[] values = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Length of the first chunk; each later chunk length is read from the data character that
		// follows the previous chunk.
		char chunkLength = '\u0010';
		int pos = -1;
		decoding:
		while (true) {
			int key = 75;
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
									NAME = Label.TAGS[0];
									break decoding;
								default:
									values[count++] = value;
									if ((pos += chunkLength) < dataLength) {
										chunkLength = data.charAt(pos);
										continue decoding;
									}
									data = "";
									dataLength = "".length();
									chunkLength = '\u0010';
									pos = -1;
									break;
							}
							key = 45;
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
						// The salt cycles with the position modulo 7, so index 0 uses 39 and index
						// 4 uses 81, and it is combined with the chunk key before the XOR.
						switch (index % 7) {
							case 0:
								salt = 39;
								break;
							case 1:
								salt = 38;
								break;
							case 2:
								salt = 57;
								break;
							case 3:
								salt = 56;
								break;
							case 4:
								salt = 81;
								break;
							case 5:
								salt = 42;
								break;
							default:
								salt = 77;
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

	public Label() {
		super();
	}

	public PrimaryElement getTitle() {
		return title;
	}

	public void setTitle(PrimaryElement title) {
		this.title = title;
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	/**
	 * Both title and body must be set, because each is serialized without a check. The title
	 * always comes before the body in the output, whatever their order was in the parsed source.
	 */
	public byte[] serialize(String indent, String lineSep) {
		XmlWriter xw = new XmlWriter(indent, lineSep);
		// The start tag uses TAGS[2] and carries the inherited dirty flag; the trailing tag uses
		// TAGS[0].
		xw.writePrefixed(Defaults.getPrefix() + TAGS[2], dirty);
		xw.writeRawBytes(title.serialize(indent + "", lineSep));
		xw.writeRawBytes(body.serialize(indent + "", lineSep));
		xw.writeOpenTag(Defaults.getPrefix() + TAGS[0]);
		return xw.getOutput();
	}

	/**
	 * Unlike Container and Sequence, parse has no check for an empty element. A node with no
	 * matching children yields a Label whose title and body stay null, and if a tag appears twice
	 * the later node wins.
	 */
	public static Label parse(Node n) throws XmlException {
		Label res = new Label();
		res.setNode(n);
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			// Unnamed nodes such as text are skipped before any name comparison, which keeps
			// equals from being called on null.
			if (nl.item(i).getLocalName() == null) {
				continue;
			}
			if (nl.item(i).getLocalName().equals(TAGS[3])) {
				res.setTitle(PrimaryElement.parse(nl.item(i)));
			} else if (nl.item(i).getLocalName().equals(TAGS[1])) {
				res.setBody(Body.parse(nl.item(i)));
			}
		}
		return res;
	}
}

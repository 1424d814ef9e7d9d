/*
 * Holds one setting value plus an optional CryptoSettings cipher, and converts it to XML bytes,
 * back from a DOM node, and to CryptoProperties. toXmlBytes writes an element named by
 * elementName, and adds the cipher's encrypted bytes and the value only when Settings.getFlag() is
 * false. fromXml walks the children of the given node and keeps the text of a child whose local
 * name equals settingName as the value; a child matching another table name is parsed as the
 * cipher. The element names come from the string table that the static initializer fills when the
 * class is loaded.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.CryptoProperties;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signing2.SignatureBase;

/**
 * Klasa obsługująca ustawienie z wartością i opcjonalnym szyfrem, zapisywane w XML
 *
 */
public class CryptoSettings3 {

	/**
	 * Stays null when no cipher child was parsed; toXmlBytes then writes no encrypted bytes.
	 */
	private CryptoSettings cipher = null;
	
	/**
	 * Static and shared by every instance; it is set once from the string table and compared
	 * against child names in fromXml.
	 */
	private static String settingName;

	private String settingValue;

	public CryptoSettings getCipher() {
		return cipher;
	}

	public void setCipher(CryptoSettings cipher) {
		this.cipher = cipher;
	}

	public String getSettingValue() {
		return settingValue;
	}

	public void setSettingValue(String settingValue) {
		this.settingValue = settingValue;
	}

	public static final String elementName;
	
	/**
	 * When the flag is true, only the prefix, the indented element name and a blank line are
	 * written. The catch rethrows the same exception, so failures from XmlWriter or encrypt reach
	 * the caller unchanged.
	 */
	public byte[] toXmlBytes(String encoding) throws Exception {
		boolean disabled = Settings.getFlag();
		XmlWriter writer = new XmlWriter("", encoding);
		
		writer.writePrefixed(strings[3], true);
		try {
			writer.writeIndented(elementName);
			writer.writeBlankLine(true);
			if (!disabled) {
				if (this.cipher != null) {
					// The cipher's output is inserted raw, not escaped, so it must already be
					// well-formed XML in the given encoding.
					byte[] cryptBytes = this.cipher.encrypt("", encoding);	
					writer.writeRawBytes(cryptBytes);
				}
				writer.writePrefixed(this.settingValue, false);
				writer.writeEscaped(this.settingValue);
				writer.writeOpenTag(this.settingValue);
				writer.writeOpenTag(elementName);
			}
		} catch (Exception e) {
			throw e;
		}
		
		return writer.getOutput();
	}

	/**
	 * When isFlowEnabled is true, every child is visited and children with a null local name, such
	 * as text nodes, are skipped. A later matching child overwrites an earlier one. When it is
	 * false, only the first child is checked, and a name equal to settingName is parsed as the
	 * cipher.
	 */
	public static CryptoSettings3 fromXml(Node root) throws XmlException {
		boolean enabled = Settings.isFlowEnabled();
		CryptoSettings3 cs = new CryptoSettings3();
		root.getAttributes();
		
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			String name = nodes.item(i).getLocalName();
			if (enabled) {
				if (name == null) {
					continue;
				}
				name = nodes.item(i).getLocalName();
			}
			boolean matches = name.equals(settingName);
			if (enabled) {
				if (matches) {
					// The value is read from the first child of the matched element, normally its
					// text node.
					Node node = nodes.item(i).getChildNodes().item(0);
					cs.setSettingValue(SignatureBase.getNodeText(node));
					continue;
				}
				matches = nodes.item(i).getLocalName().equals(strings[2]);
			}
			if (matches) {
				CryptoSettings cipher = CryptoSettings.parse(nodes.item(i));
				cs.setCipher(cipher);
			}
			if (!enabled) {
				break;
			}
		}
		return cs;
	}

	/**
	 * Only the value is carried over; the cipher is not placed in the properties.
	 */
	public CryptoProperties toProperties() {
		CryptoProperties props = new CryptoProperties();
		props.setValue(this.settingValue);
		return props;
	}
	
	private static final String[] strings;

	// decode the string table
	static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\t';
		int offset = -1;
		// Each chunk's characters are XORed with the seed combined with a mask picked by position
		// modulo 7. The character right after a chunk gives the length of the next chunk.
		outer: while (true) {
			int seed = 79;
			offset++;
			String chunk = data.substring(offset, offset + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int position = 0;
				do {
					int mask;
					switch (position % 7) {
						case 0:
							mask = 123;
							break;
						case 1:
							mask = 49;
							break;
						case 2:
							mask = 116;
							break;
						case 3:
							mask = 122;
							break;
						case 4:
							mask = 78;
							break;
						case 5:
							mask = 14;
							break;
						default:
							mask = 21;
							break;
					}
					chars[position] = (char) (chars[position] ^ (seed ^ mask));
					position++;
				} while (position < chars.length);
				String value = new String(chars).intern();
				switch (phase) {
					case 0:
						decoded[count++] = value;
						if ((offset += chunkLength) < dataLength) {
							chunkLength = data.charAt(offset);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((offset += chunkLength) < dataLength) {
							chunkLength = data.charAt(offset);
							continue outer;
						}
						// Once the first data string is used up, decoding moves to a second string
						// with seed 32 and phase 0, which ends the outer loop when that string is
						// exhausted.
						data = "";
						dataLength = "".length();
						chunkLength = '\u0014';
						offset = -1;
						break;
				}
				seed = 32;
				offset++;
				chunk = data.substring(offset, offset + chunkLength);
				phase = 0;
			}
		}
		// The named constants are assigned here from slots 0 and 1, so they are set before any
		// method of the class can run.
		strings = decoded;
		elementName = strings[0];
		settingName = strings[1];
	}

}

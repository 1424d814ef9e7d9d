/*
 * Maps one envelope element between a DOM node and bytes, keeping its namespace prefix (held in
 * keyName), password and alias attributes, a Section2 child and a NamedBlock child. parse reads
 * these from a Node and sets index 0 or 1 from the namespace URI. buildRequest writes them back
 * through an XmlWriter, placing the Section2 and NamedBlock bytes between the opening and final
 * tags. Both methods read the shared NumericType start array, and most branches run only while it
 * is null; buildRequest can replace it with a new array, which changes how later calls on any
 * instance behave.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope2 extends XmlNodeBase {
	
	public static final int MODE_NONE = 0;
	public static final int MODE_FULL = 1;

	private static final String[] strings;
	// decodes the XOR-obfuscated string table, one key per data segment
	static {
		final String[] t = new String[12];
		int z = 0;

		String data = "";
		int n = data.length();
		int size = 6;
		int k = 5;
		int action = -1;

		int pos = -1;

		loop:
		for(;;) {
			// Each segment begins one past pos; afterwards the char at the new pos gives the next
			// segment's length, so segments and length chars alternate.
			String s = data.substring(++pos, pos + size);
			char[] c = s.toCharArray();
			final int length = c.length;
			int i = 0;

			do {
				// The key for each char mixes k with one of seven constants picked by i % 7, so
				// the pattern repeats every seven chars.
				c[i] = (char) (c[i] ^ (k ^ ((i % 7) == 0 ? 25 : ((i % 7) == 1 ? 57 : ((i % 7) == 2 ? 118 : ((i % 7) == 3 ? 104 : ((i % 7) == 4 ? 60 : ((i % 7) == 5 ? 62 : 42))))))));
				i = i + 1;
			} while (i < length);

			t[z++] = new String(c).intern();
			pos += size;
			if (pos < n) {
				size = data.charAt(pos);
				continue loop;
			}
			// When the first run ends, the loop restarts once on a second run with its own size
			// and k; action set to 0 makes the next end break out.
			if (action != 0) {
				data = "";
				n = data.length();
				size = 5;
				pos = -1;
				k = 79;
				action = 0;
				continue loop;
			}
			break loop;
		}
		strings = t;
		// Assigned here because the table only exists once the loop has run, which is why TAG_ROOT
		// can stay final.
		TAG_ROOT = strings[7];
	}

	public static final String TAG_ROOT;

	private String keyName;
	private String password;
	private String alias;
	private Section2 signature;
	private NamedBlock encryption;

	public Envelope2() {
		this.keyName = strings[4];
		this.password = null;
		this.alias = null;
		this.signature = null;
		this.encryption = null;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Section2 getSignature() {
		return signature;
	}

	public void setSignature(Section2 signature) {
		this.signature = signature;
	}

	public NamedBlock getEncryption() {
		return encryption;
	}

	public void setEncryption(NamedBlock encryption) {
		this.encryption = encryption;
	}

	public byte[] buildRequest(String tag, String ns) {
		XmlWriter w = new XmlWriter(tag, ns);
		// A null start array selects the full path; a non-null one skips the password, the
		// NamedBlock and the final tag.
		int[] start = NumericType.getStart();

		String opening = this.keyName + strings[8];
		w.writeIndented(opening);
		opening = strings[10];
		String keyName2 = this.keyName;
		if (start == null) {
			if (keyName2.length() > 0)
				opening = opening + "" + this.keyName.substring(0, this.keyName.length() - 1);
			w.writeAttribute(opening, strings[5]);
			keyName2 = password;
			if (keyName2 != null)
				w.writeAttribute(strings[3], password);
			keyName2 = alias;
		}
		// keyName2 is reused as the guard: on the full path it holds alias, so the alias is
		// written only when set; otherwise it still holds keyName.
		if (keyName2 != null)
			w.writeAttribute(strings[0], alias);

		w.writeBlankLine(valid);
		// signature must be set before this call, as serialize is invoked on it without a null
		// check.
		w.writeRawBytes(signature.serialize(this.keyName, tag + "", ns));

		if (start == null) {
			if (encryption != null)
				w.writeRawBytes(encryption.toBytes(this.keyName, tag + "", ns));

			opening = this.keyName + strings[7];
			w.writeOpenTag(opening);
		}
		byte[] result = w.getOutput();

		// Once a context exists, the shared start array becomes non-null, so later buildRequest
		// and parse calls take the reduced path.
		if (XmlNodeBase.getContext() != null) {
			NumericType.setStart(new int[5]);
		}

		return result;
	}

	public static Envelope2 parse(Node source) throws XmlException {
		int[] start = NumericType.getStart();
		Envelope2 envelope = new Envelope2();
		envelope.setNode(source);
		String ns = source.getNamespaceURI();
		// Index 1 is chosen only when start is null and the URI equals the table entry ignoring
		// case; all other cases give 0.
		if (start == null && ns == null)
			envelope.setIndex(0);
		else if (ns.equalsIgnoreCase(strings[2]) && start == null)
			envelope.setIndex(1);
		else
			envelope.setIndex(0);
		NamedNodeMap attributes = source.getAttributes();
		Node value = attributes.getNamedItem(strings[6]);
		if (start == null) {
			if (value != null) {
				String alias = attributes.getNamedItem(strings[6]).getNodeValue();
				envelope.setAlias(alias);
			}
			value = attributes.getNamedItem(strings[1]);
			if (value != null) {
				String password = attributes.getNamedItem(strings[1]).getNodeValue();
				envelope.setPassword(password);
			}
			// On the full path the prefix is read from the element itself rather than from the
			// alias attribute node.
			value = source;
		}
		String prefix = value.getPrefix();
		if (start == null && prefix == null) {
			envelope.setKeyName("");
		} else {
			envelope.setKeyName(prefix + "");
		}

		NodeList children = source.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			String localName = children.item(i).getLocalName();
			// Children with no local name, such as text or comments, are skipped; a later matching
			// child overwrites an earlier one.
			if (start == null) {
				if (localName == null)
					continue;
				localName = children.item(i).getLocalName();
			}
			boolean matches = localName.equals(strings[9]);
			if (start == null) {
				if (matches)
					envelope.setSignature(Section2.parse(children.item(i),
							envelope.getIndex()));

				matches = children.item(i).getLocalName()
						.equals(strings[11]);
			}
			if (matches)
				envelope.setEncryption(NamedBlock.parse(children.item(i),
						envelope.getIndex()));

			// With a non-null start only the first child is examined.
			if (start != null)
				break;
		}

		return envelope;
	}

}

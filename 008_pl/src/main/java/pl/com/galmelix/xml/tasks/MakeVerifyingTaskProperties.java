/*
 * Holds the five sub-objects of a verifying-task properties element and converts them to and from
 * XML. decode walks the DOM children of a node, matches each local name against the static
 * childNames table and hands that child to the matching type's decode. encodeXML writes the
 * sub-objects back through an XmlWriter in a fixed order. Both directions read childNames, which
 * the static block fills when the class loads.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class MakeVerifyingTaskProperties extends XmlBase {
	public final static String elementName;
	private PreferredTimeSource preferredTimeSource = null;
	private PreferredXAdESFormat preferredXAdESFormat = null;
	private PreferredPKCS7Format preferredPKCS7Format = null;
	private PreferredSMIMEFormat preferredSMIMEFormat = null;
	private DataExport dataExport = null;
	/**
	 * Filled by the static block. Index 6 is the element name. Indices 7, 4, 3, 0 and 1 are the
	 * child names decode matches. Index 2 is the empty-node message, and index 5 labels the dirty
	 * value.
	 */
	private final static String[] childNames;
	static {
		String[] strings8 = new String[8];
		int l = 0;
		String encoded = "";
		int m = encoded.length();
		// Length of the entry being read: this fixed value applies to the first entry of a part,
		// and later entries take theirs from the char stored just before them.
		char charBc = 20;
		// Per-part key combined as key ^ mask, so each char is XORed with one of seven values that
		// repeat every seven positions.
		int key = 46;
		boolean secondPart = false;
		int i = -1;
		// decrypts the string table; every entry after the first is preceded by its length
		while (true) {
			i++;
			char[] charBb = encoded.substring(i, i + charBc).toCharArray();
			int i2 = 0;
			do {
				int mask;
				// Example: i2 = 8 gives 8 % 7 = 1, which selects mask 22, so in the first part
				// that char is XORed with 46 ^ 22 = 56.
				switch (i2 % 7) {
				case 0:
					mask = 42;
					break;
				case 1:
					mask = 22;
					break;
				case 2:
					mask = 18;
					break;
				case 3:
					mask = 63;
					break;
				case 4:
					mask = 38;
					break;
				case 5:
					mask = 27;
					break;
				default:
					mask = 124;
				}
				charBb[i2] = (char) (charBb[i2] ^ (key ^ mask));
				i2++;
			} while (i2 < charBb.length);
			strings8[l++] = new String(charBb).intern();
			// Steps past the entry; if data remains, the char there is the next length, and the
			// i++ at the loop top skips over it.
			if ((i += charBc) < m) {
				charBc = encoded.charAt(i);
			} else if (!secondPart) {
				secondPart = true;
				encoded = "";
				m = encoded.length();
				charBc = 27;
				key = 125;
				i = -1;
			} else {
				break;
			}
		}
		childNames = strings8;
		elementName = childNames[6];
	}
	public DataExport getDataExport() {
		return dataExport;
	}
	public void setDataExport(DataExport dataExport) {
		this.dataExport = dataExport;
	}
	public PreferredPKCS7Format getPreferredPKCS7Format() {
		return preferredPKCS7Format;
	}
	public void setPreferredPKCS7Format(PreferredPKCS7Format preferredPKCS7Format) {
		this.preferredPKCS7Format = preferredPKCS7Format;
	}
	public PreferredTimeSource getPreferredTimeSource() {
		return preferredTimeSource;
	}
	public void setPreferredTimeSource(PreferredTimeSource preferredTimeSource) {
		this.preferredTimeSource = preferredTimeSource;
	}
	public PreferredXAdESFormat getPreferredXAdESFormat() {
		return preferredXAdESFormat;
	}
	public void setPreferredXAdESFormat(PreferredXAdESFormat preferredXAdESFormat) {
		this.preferredXAdESFormat = preferredXAdESFormat;
	}
	public PreferredSMIMEFormat getPreferredSMIMEFormat() {
		return preferredSMIMEFormat;
	}
	public void setPreferredSMIMEFormat(PreferredSMIMEFormat preferredSMIMEFormat) {
		this.preferredSMIMEFormat = preferredSMIMEFormat;
	}
	/**
	 * Writes the dirty value, then the raw bytes of each child encoded with the same prefixes,
	 * then the element name, in that order.
	 */
	public byte[] encodeXML(String localPrefix, String tagPrefix) {
		XmlWriter buffer = new XmlWriter(localPrefix, tagPrefix);
		buffer.writeValue(childNames[5], dirty);
		buffer.writeRawBytes(preferredTimeSource.encodeXML(localPrefix + "", tagPrefix));
		buffer.writeRawBytes(preferredXAdESFormat.encodeXML(localPrefix + "", tagPrefix));
		buffer.writeRawBytes(preferredPKCS7Format.encodeXML(localPrefix + "", tagPrefix));
		// Only these two children are optional here; the first three are encoded whenever
		// encodeXML runs.
		if (preferredSMIMEFormat != null) buffer.writeRawBytes(preferredSMIMEFormat.encodeXML(localPrefix + "", tagPrefix));
		if (dataExport != null) buffer.writeRawBytes(dataExport.encodeXML(localPrefix + "", tagPrefix));
		buffer.writeElement(childNames[6]);
		return buffer.toByteArray();
	}
	/**
	 * Builds an object from a DOM node by dispatching each named child to the matching type's
	 * decode.
	 */
	public static MakeVerifyingTaskProperties decode(Node node) throws XmlException {
		MakeVerifyingTaskProperties obj = new MakeVerifyingTaskProperties();
		obj.setNode(node);
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			String localName = list.item(i).getLocalName();
			// Children without a local name are skipped, such as text nodes from whitespace.
			if (localName == null)
				continue;
			localName = list.item(i).getLocalName();
			// Names that match no entry are ignored, and a repeated child replaces the earlier one
			// through its setter.
			if (localName.equals(childNames[7])) {
				PreferredTimeSource childObj = PreferredTimeSource.decode(list.item(i));
				obj.setPreferredTimeSource(childObj);
			} else if (list.item(i).getLocalName().equals(childNames[4])) {
				PreferredXAdESFormat childObj = PreferredXAdESFormat.decode(list.item(i));
				obj.setPreferredXAdESFormat(childObj);
			} else if (list.item(i).getLocalName().equals(childNames[3])) {
				PreferredPKCS7Format childObj = PreferredPKCS7Format.decode(list.item(i));
				obj.setPreferredPKCS7Format(childObj);
			} else if (list.item(i).getLocalName().equals(childNames[0])) {
				PreferredSMIMEFormat childObj = PreferredSMIMEFormat.decode(list.item(i));
				obj.setPreferredSMIMEFormat(childObj);
			} else if (list.item(i).getLocalName().equals(childNames[1])) {
				DataExport childObj = DataExport.decode(list.item(i));
				obj.setDataExport(childObj);
			}
		}
		// Throws only when the node has no child nodes at all; a node whose children match none of
		// the names still decodes.
		if (list.getLength() == 0)
			throw new XmlException(childNames[2]);
		return obj;
	}
}

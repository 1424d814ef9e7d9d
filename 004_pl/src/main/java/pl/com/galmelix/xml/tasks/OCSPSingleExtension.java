/*
 * Models one extension of a single OCSP response: a text value plus an optional OID-name
 * attribute. decode checks the node's local name against an entry of the strings table, then reads
 * the attribute and the first child's text. encodeXML writes the element back through an
 * XmlWriter. Both methods take element, attribute and error names from that table, which the
 * static initializer fills in two passes with different keys.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.TransformBase;

/**
 * Rozszerzenie pojedynczej odpowiedzi OCSP.
 */
public class OCSPSingleExtension extends TransformBase {

	public static final String oidName;
	public static final String oidValue;

	/**
	 * encodeXML writes this as an attribute only when it is non-null and DataObject is not
	 * disabled.
	 */
	protected String oidNameValue;

	public OCSPSingleExtension() {
	}

	public OCSPSingleExtension(String modified, String extOID) {
		value = modified;
		oidNameValue = extOID;
	}

	public byte[] encodeXML(String encoding, String indent) {
		boolean disabled = pl.com.galmelix.xml.tasks.DataObject.isDisabled();
		XmlWriter writer = new XmlWriter(encoding, indent);

		// open element
		writer.writeIndented(oidName);
		String aValue = oidNameValue;
		// When disabled, the attribute and blank line are skipped and aValue keeps the OID name,
		// so the value text is written only if that name is set.
		if (!disabled) {
			if (aValue != null)
				writer.writeAttribute(strings[4], oidNameValue);
			writer.writeBlankLine(active);
			aValue = value;
		}
		if (aValue != null)
			writer.writeEscaped(value);
		writer.writeOpenTag(oidName);
		return writer.getOutput();
	}

	public static OCSPSingleExtension decode(Node aNode) throws XmlException {
		boolean disabled = pl.com.galmelix.xml.tasks.DataObject.isDisabled();
		if (aNode.getLocalName().equals(strings[0])) {
			OCSPSingleExtension extension = new OCSPSingleExtension();
			extension.setNode(aNode);

			NamedNodeMap attrs = aNode.getAttributes();
			// The attribute named by strings[1] only decides whether to read; the stored OID name
			// comes from the attribute named by strings[4].
			Node extOID = attrs.getNamedItem(strings[1]);
			Node parent = extOID;
			if (!disabled) {
				if (extOID != null) {
					extension.setOidNameValue(attrs.getNamedItem(strings[4])
							.getNodeValue());
				}
				parent = aNode;
			}
			Node aChild = parent.getChildNodes().item(0);
			if (!disabled && aChild != null) {
				extension.setValue(XmlSerializer.passThrough(aChild
						.getNodeValue()));
			} else {
				// Disabled mode or missing text gives an empty value rather than null.
				extension.setValue("");
			}
			return extension;
		}
		throw new XmlException(strings[2]);
	}

	public String getOidNameValue() {
		return oidNameValue;
	}

	public void setOidNameValue(String extOID) {
		oidNameValue = extOID;
	}

	private static final String[] strings;

	// decodes the string constants of this class, stored in two parts with different keys
	static {
		String[] decoded = new String[5];
		int count = 0;
		String str = "";
		int strLength = "".length();
		char chunkLength = '\u0013';
		int pos = -1;
		int key = 62;
		boolean secondPart = false;
		for (;;) {
			pos++;
			char[] cs = str.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				char mask;
				switch (index % 7) {
				case 0:
					mask = 'A';
					break;
				case 1:
					mask = '}';
					break;
				case 2:
					mask = 'B';
					break;
				case 3:
					mask = '?';
					break;
				case 4:
					mask = 'J';
					break;
				case 5:
					mask = 'Z';
					break;
				default:
					mask = 'N';
					break;
				}
				cs[index] = (char) (cs[index] ^ key ^ mask);
				index++;
			} while (index < cs.length);
			decoded[count++] = new String(cs).intern();
			pos += chunkLength;
			if (pos < strLength) {
				chunkLength = str.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			str = "";
			strLength = "".length();
			chunkLength = '\u0013';
			pos = -1;
			// The second part uses key 57 instead of 62; once it is consumed, the loop breaks at
			// the secondPart check.
			key = 57;
			secondPart = true;
		}
		strings = decoded;
		oidName = strings[3];
		oidValue = strings[4];
	}
}

/*
 * Models an element whose text value may be rewritten when assigned. The overridden setValue
 * converts a value matching a label pattern from decimal to base 16, but only when the shared
 * hexEncoding switch is on and DataObject.getState() is nonzero. The value constructor and decode
 * both go through setValue, so the same rewriting applies to them; encodeXML delegates to
 * buildSignedElement.
 */
package pl.com.galmelix.xml.tasks;

import java.math.BigInteger;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.model2.XmlElementBase;

/**
 * Serial element with a text value, optionally stored in hexadecimal form.
 */
@SuppressWarnings("unchecked")
public class Serial extends XmlElementBase {

	@Override
	public void setValue(String value) {
		int data_dependency = DataObject.getState();
		if ( !hexEncoding ) {
			this.value = value;
		} else {
			// values matching the pattern are stored in hexadecimal form
			if ( data_dependency != 0 && value.matches(labels[1]) )
				value = new BigInteger(value).toString(16);
			this.value = value;
		}
	}
	// Class members

	public static final String elementName;

	/**
	 * Shared by every instance and set to false by the static initializer; changing it affects
	 * only later setValue calls, not values already stored.
	 */
	public static boolean hexEncoding;

	private static final String[] labels;

	// Constructors

	/**
	 * Serial constructor.
	 */
	public Serial(String value) {
		setValue(value);
	}

	/**
	 * Constructor for an empty element.
	 */
	public Serial() {
	}

	public byte[] encodeXML(String prefix, String targetNameSpace) {
		return buildSignedElement(labels[0], prefix, targetNameSpace);
	}

	/**
	 * XML parser method for Serial.
	 */
	@SuppressWarnings("unused")
	public static Serial decode(Node node) throws XmlException {
		// Unlike SMIMEForm, this reads getState and keeps the child value only when the result is
		// nonzero, the same condition that enables hex conversion in setValue.
		int data_dependency = DataObject.getState();
	
		if (node.getLocalName().equals(labels[3])) {
			// create and initialize new Serial
			Serial out = new Serial();
			out.setNode(node);
			// get first element child
			Node node2 = node.getChildNodes().item(0);
			if (node2 != null && data_dependency != 0)
				out.setValue(DomSerializer.identity(node2.getNodeValue()));
			else
				out.setValue("");

			// normal return
			return out;

		} else
			throw new XmlException(labels[2]);
	}

	// decodes the label table
	static {
		String[] data = new String[4];
		int count = 0;

		String raw_data = "";
		int len = "".length();
		char ch = 6;
		int i = -1;
		int seed = 117;
		boolean lastPart = false;
		while (true) {
			i++;
			char[] chars = raw_data.substring(i, i + ch).toCharArray();
			int d1 = 0;
			do {
				int mask;
				switch (d1 % 7) {
				case 0: 			mask = 0x6e;
					break;
				case 1: 			mask = 0x27;
					break;
				case 2: 			mask = 0x4c;
					break;
				case 3: 			mask = 0x6c;
					break;
				case 4: 			mask = 0x8;
					break;
				case 5: 			mask = 0x6a;
					break;
				default: 			mask = 0x25;
					break;
				}
				chars[d1] = (char) (chars[d1] ^ (seed ^ mask));
				d1++;
			} while (d1 < chars.length);
			data[count++] = new String(chars).intern();
			if ((i += ch) < len) {
				ch = raw_data.charAt(i);
				continue;
			}
			if (lastPart)
				break;
			lastPart = true;
			raw_data = "";
			len = "".length();
			ch = 35;
			i = -1;
			seed = 20;
		}
		labels = data;
		
		elementName = labels[3];
		hexEncoding = false;
		
	}

}

/*
 * Maps a certificate element to and from an EArchiwumCertificate. Element and attribute names and
 * the error text come from an eleven-entry string table, built once at class load from two
 * length-prefixed blocks. encodeXML hands its name and format to the inherited three-argument
 * encodeXML together with a fixed element name. decode attaches the DOM node, may set the
 * certificate type from an attribute, then scans the element's children and routes each recognised
 * one to its nested decoder (Subject, Issuer, Serial, ValidFrom, ValidTo, Base64Binary). Whether
 * the type and children are read depends on DataObject.isDisabled().
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

public class EArchiwumCertificate extends AbstractCertificateType {

    private static final String[] certificateStrings;

	static {
		String[] rawStrings = new String[11];
		int stringRawIndex = 0;
		String data = "";
	    int dataLen = data.length();
	    int start = -1;
	    int dataLimit = 15;
	    int xorKey = 0x6E;
		// caseKey tracks which block is being read: -1 for the first, 0 for the second, after
		// which the loop ends.
		int caseKey = -1;
		while (true) {
			start++;
		    String substr = data.substring(start, start + dataLimit);
			char[] chars = substr.toCharArray();
			int symbolIndex = 0;
			// every character of the segment is XOR-decoded with the key and a seven-entry table
			do {
				char symbol = chars[symbolIndex];
				switch (symbolIndex % 7) {
					case 0: symbol ^= (char) (xorKey ^ 0x51); break;
					case 1: symbol ^= (char) (xorKey ^ 0x4F); break;
					case 2: symbol ^= (char) (xorKey ^ 0x0B); break;
					case 3: symbol ^= (char) (xorKey ^ 0x10); break;
					case 4: symbol ^= (char) (xorKey ^ 0x20); break;
					case 5: symbol ^= (char) (xorKey ^ 0x1D); break;
					default: symbol ^= (char) (xorKey ^ 0x19);
				}
				chars[symbolIndex++] = symbol;
			} while (symbolIndex < chars.length);
			rawStrings[stringRawIndex++] = new String(chars).intern();
			start += dataLimit;
			if (start < dataLen) {
				dataLimit = data.charAt(start);
			} else if (caseKey == -1) {
				// the remaining strings come from a second block decoded with another key
				data = "";
			    dataLen = data.length();
		        // The second block restarts at index 0 with a first segment of six characters;
		        // later lengths again come from the length characters between segments.
		        dataLimit = 6;
				start = -1;
				xorKey = 0x37;
				caseKey = 0;
			} else {
				break;
			}
		}
		certificateStrings = rawStrings;
	}

	/**
	 * Initialized after the static block in textual order, so the table is ready when this runs.
	 */
	public static final String certificateTypeName = certificateStrings[4];

	public byte[] encodeXML(String name, String format) {
		return encodeXML(certificateStrings[7], name, format);
	}

	public static EArchiwumCertificate decode(Node node) throws XmlException {
		// When DataObject.isDisabled() is true, nodeCert stays the attribute node, the loop breaks
		// on its first pass and no field is set; only the final check for child nodes still
		// applies.
		boolean readNull = (DataObject.isDisabled());
        EArchiwumCertificate nEArchiwumCertificate = new EArchiwumCertificate();
		nEArchiwumCertificate.setNode(node);
		NamedNodeMap attributes = node.getAttributes();
        Node nodeCert = (attributes.getNamedItem(certificateStrings[2]));
        // The presence of the attribute named by entry 2 triggers setting the type, and the value
        // is taken from the attribute named by entry 0.
        if (!readNull) {
            if (nodeCert != null) {
                nEArchiwumCertificate.setCertificateType(attributes.getNamedItem(certificateStrings[0]).getNodeValue());
            }
            // Children are then read from the element itself rather than from the attribute.
            nodeCert = node;
        }
		NodeList childNodes = nodeCert.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			if (readNull) {
				break;
			}
			String nodeLocalName = childNodes.item(i).getLocalName();
			// In DOM, text, comment and other non-element children have a null local name, so they
			// are skipped.
			if (nodeLocalName == null) {
				continue;
			}
			// Children with an unrecognised name are ignored; a name met twice calls its setter
			// again with the later child.
			if (nodeLocalName.equals(certificateStrings[5])) {
				nEArchiwumCertificate.setSubject(Subject.decode(childNodes.item(i)));
			} else if (childNodes.item(i).getLocalName().equals(certificateStrings[8])) {
				nEArchiwumCertificate.setIssuer(Issuer.decode(childNodes.item(i)));
			} else if (childNodes.item(i).getLocalName().equals(certificateStrings[9])) {
				nEArchiwumCertificate.setSerial(Serial.decode(childNodes.item(i)));
			} else if (childNodes.item(i).getLocalName().equals(certificateStrings[6])) {
				nEArchiwumCertificate.setValidFrom(ValidFrom.decode(childNodes.item(i)));
			} else if (childNodes.item(i).getLocalName().equals(certificateStrings[3])) {
				nEArchiwumCertificate.setValidTo(ValidTo.decode(childNodes.item(i)));
			} else if (childNodes.item(i).getLocalName().equals(certificateStrings[1])) {
				nEArchiwumCertificate.setBase64Binary(Base64Binary.decode(childNodes.item(i)));
			}
		}
		// The count is checked after the scan, so an element with no child nodes at all, not even
		// whitespace, is rejected with the message from entry 10.
		if (childNodes.getLength() == 0) {
			throw new XmlException(certificateStrings[10]);
		}
		return nEArchiwumCertificate;
	}

}

/*
 * Reads and writes a signature element whose only decoded content is a URI child. It uses a
 * four-entry string table built once at class load from two length-prefixed blocks. decode
 * attaches the DOM node; when DataObject.isEnabled() returns true, it searches the children for
 * the first element with the expected local name and decodes it with URI.decode. An element with
 * no child nodes is rejected with an XmlException.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;

/**
 * This class defines eArchiwum Signature data.
 */
public class EArchiwumSignature extends DataObject {

    private static final String[] signatureStrings;

	static {
		// Sized for the strings of both blocks together; each segment adds one entry.
		String[] rawStrings = new String[4];
		int stringRawIndex = 0;
		String data = "";
	    int dataLen = data.length();
	    int start = -1;
	    int dataLimit = 9;
	    int xorKey = 0x58;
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
					case 0: symbol ^= (char) (xorKey ^ 0x30); break;
					case 1: symbol ^= (char) (xorKey ^ 0x67); break;
					case 2: symbol ^= (char) (xorKey ^ 0x45); break;
					case 3: symbol ^= (char) (xorKey ^ 0x45); break;
					case 4: symbol ^= (char) (xorKey ^ 0x7E); break;
					case 5: symbol ^= (char) (xorKey ^ 0x66); break;
					default: symbol ^= (char) (xorKey ^ 0x5A);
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
		        // Both blocks begin with a nine-character segment; once the second block ends,
		        // caseKey is no longer -1 and the loop exits.
		        dataLimit = 9;
				start = -1;
				xorKey = 0x2F;
				caseKey = 0;
			} else {
				break;
			}
		}
		signatureStrings = rawStrings;
	}

	public static final String signatureName = signatureStrings[0];

	public byte[] encodeXML(String name, String format) {
		return encodeXML(signatureStrings[2], name, format);
	}

	public static EArchiwumSignature decode(Node node) throws XmlException {
        EArchiwumSignature nEArchiwumSignature = new EArchiwumSignature();
		boolean readNull = (DataObject.isEnabled());
		nEArchiwumSignature.setNode(node);
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			// With the flag off the loop stops on its first pass, leaving the URI unset.
			if (!readNull) {
				break;
			}
			String nodeLocalName = childNodes.item(i).getLocalName();
			if (nodeLocalName == null) {
				continue;
			}
			// Only the first matching child is decoded; the break skips any later ones with the
			// same name.
			if (nodeLocalName.equals(signatureStrings[3])) {
				nEArchiwumSignature.setURI(URI.decode(childNodes.item(i)));
				break;
			}
		}
		// The check counts every child node, including text, so only a fully empty element throws
		// here, whatever the flag.
		if (childNodes.getLength() == 0) {
			throw new XmlException(signatureStrings[1]);
		}
		return nEArchiwumSignature;
	}
	
}

package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/**
 * RevocationInfo element holding a CRL or an OCSP response.
 */
@SuppressWarnings("unchecked")
public class RevocationInfo extends XmlBase {
	// Class members

	public static final String elementName;

	private CRL crl;
	private OCSPResponse ocspResponse;

	private static final String[] labels;

	// Getters and setters

	/**
	 * Get child element "crl".
	 *
	 * @return the value of the element
	 */
	public CRL getCrl() {
		return crl;
	}

	/**
	 * Get child element "ocspResponse".
	 *
	 * @return the value of the element
	 */
	public OCSPResponse getOcspResponse() {
		return ocspResponse;
	}

	/**
	 * Set child element "crl".
	 */
	public void setCrl(CRL value) {
		this.crl = value;
	}


	/**
	 * Set child element "ocspResponse".
	 */
	public void setOcspResponse(OCSPResponse value) {
		this.ocspResponse = value;
	}


	/**
	 * XML serializer method for RevocationInfo.
	 * @return the encoded XML bytes
	 */
	public byte[] encodeXML(String prefix, String targetNameSpace) {
		int data_dependency = DataObject.getState();

		XmlWriter out = new XmlWriter(prefix, targetNameSpace);
		// element start element tag
		out.writeValue(labels[4], dirty);
		// element crl
		if (data_dependency != 0) {
			if (crl != null)
				out.writeRawBytes(crl.encodeXML(prefix + "", targetNameSpace));
		}
		// element ocspResponse
		if (ocspResponse != null)
			out.writeRawBytes(ocspResponse.encodeXML(prefix + "", targetNameSpace));
		// element end element tag
		out.writeElement(elementName);
		return out.toByteArray();
	}

	/**
	 * XML parser method for RevocationInfo. Decodes the first "crl" or
	 * "ocspResponse" child element.
	 */
	@SuppressWarnings("unused")
	public static RevocationInfo decode(Node node) throws XmlException {
		int data_dependency = DataObject.getFlag();
	
		// create and initialize new RevocationInfo
		RevocationInfo out = new RevocationInfo();
		out.setNode(node);
		NodeList nodes = node.getChildNodes();
		if (data_dependency == 0) {
			for (int i = 0; i < nodes.getLength(); i++) {
				String localName = nodes.item(i).getLocalName();
				// skip non-element nodes
				if (localName == null)
					continue;
				if (localName.equals(labels[2])) {
					out.setCrl(CRL.decode(nodes.item(i)));
					break;
				}
				if (localName.equals(labels[3])) {
					out.setOcspResponse(OCSPResponse.decode(nodes.item(i)));
					break;
				}
			}
		}

		// an element without children is rejected
		if (nodes.getLength() == 0)
			throw new XmlException(labels[1]);

		// normal return
		return out;
	}

	// decodes the label table
	static {
		String[] data = new String[5];
		int count = 0;

		String raw_data = "";
		int len = "".length();
		char ch = 14;
		int i = -1;
		int seed = 43;
		boolean lastPart = false;
		while (true) {
			i++;
			char[] chars = raw_data.substring(i, i + ch).toCharArray();
			int d1 = 0;
			do {
				int mask;
				switch (d1 % 7) {
				case 0: 			mask = 0xa;
					break;
				case 1: 			mask = 0x71;
					break;
				case 2: 			mask = 0x1f;
					break;
				case 3: 			mask = 0x44;
					break;
				case 4: 			mask = 0x20;
					break;
				case 5: 			mask = 0x6b;
					break;
				default: 			mask = 0x76;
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
			ch = 12;
			i = -1;
			seed = 34;
		}
		labels = data;
		
		elementName = labels[0];
		
	}

}

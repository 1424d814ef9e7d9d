/*
 * Holds a time source, an optional verifying certificate and an optional CRL verification element,
 * writes them out as XML bytes, and rebuilds them from a DOM node. encodeXML writes an opening
 * value, then each child's own encoding in a fixed order, then an element. decode walks the node's
 * children and hands each recognised one to that child type's decode. All element names and the
 * error text come from the strings table, which the static initializer fills before rootName is
 * set.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class VerificationProperties extends XmlBase {

	/**
	 * Assigned as the last step of the static initializer, from strings[1].
	 */
	public static final String rootName;

	private TimeSource timeSource = null;

	private VerifyingCertificate verifyingCertificate = null;

	private VerifyOnCRL verifyOnCRL = null;

	public TimeSource getTimeSource() {
		return timeSource;
	}

	public void setTimeSource(TimeSource time) {
		timeSource = time;
	}

	/**
	 * timeSource must be set before this is called, because it is encoded without a null check;
	 * the other two children are skipped when null.
	 */
	public byte[] encodeXML(String prefix, String ns) {

		XmlWriter out = new XmlWriter(prefix, ns);
		int flag = DataObject.probeFlag();

		out.writeValue(strings[4], dirty);

		// zapis pola time
		out.writeRawBytes(timeSource.encodeXML(prefix + "", ns));

		// The certificate is written only when DataObject.probeFlag() returned nonzero.
		if (flag != 0) {
			if (verifyingCertificate != null)
				out.writeRawBytes(verifyingCertificate.encodeXML(prefix + "", ns));
		}
		if (verifyOnCRL != null)
			out.writeRawBytes(verifyOnCRL.encodeXML(prefix + "", ns));

		out.writeElement(strings[1]);
		return out.toByteArray();
	}

	/**
	 * Tworzenie obiektu typu VerificationProperties na podstawie dokumentu XML.
	 * 
	 * @param node
	 *            - wierzcho³ek dokumentu XML zawieraj¹cy element "VerificationProperties"
	 * @throws XmlException
	 *            - gdy element nie zawiera wierzcho³ków potomnych
	 */
	public static VerificationProperties decode(Node node) throws XmlException {

		int flag = DataObject.getFlag();
		VerificationProperties out = new VerificationProperties();
		out.setNode(node);

		NodeList nl = node.getChildNodes();
		// The loop runs only while the flag is zero, so a nonzero flag leaves every child unset.
		for (int i = 0; i < nl.getLength() && flag == 0; i++) {
			String name = nl.item(i).getLocalName();
			// Child nodes with no local name are skipped.
			if (name != null) {
				name = nl.item(i).getLocalName();
				// Unrecognised names are ignored, and a repeated name overwrites the earlier
				// value.
				if (name.equals(strings[2])) {
					TimeSource time = TimeSource.decode(nl.item(i));
					out.setTimeSource(time);
				} else if (nl.item(i).getLocalName().equals(strings[0])) {
					VerifyingCertificate cert = VerifyingCertificate.decode(nl.item(i));
					out.setVerifyingCertificate(cert);
				} else if (nl.item(i).getLocalName().equals(strings[5])) {
					VerifyOnCRL certVer = VerifyOnCRL.decode(nl.item(i));
					out.setVerifyOnCRL(certVer);
				}
			}
		}
		// This counts all child nodes, including ones skipped above, so only a node with no
		// children at all is rejected.
		if (nl.getLength() == 0) {
			throw new XmlException(strings[3]);
		}
		return out;
	}

	/**
	 * @return the verifyingCertificate
	 */
	public VerifyingCertificate getVerifyingCertificate() {
		return verifyingCertificate;
	}

	/**
	 * @param verifyingCertificate
	 *            the verifyingCertificate to set
	 */
	public void setVerifyingCertificate(VerifyingCertificate verifyingCertificate) {
		this.verifyingCertificate = verifyingCertificate;
	}

	public VerifyOnCRL getVerifyOnCRL() {
		return verifyOnCRL;
	}

	public void setVerifyOnCRL(VerifyOnCRL verCrl) {
		verifyOnCRL = verCrl;
	}

	/**
	 * Indexes used in this class: 0, 2 and 5 are child names, 1 and 4 are written by encodeXML,
	 * and 3 is the error message.
	 */
	private static final String[] strings;

	// odszyfrowanie tablicy napisow
	static {
		String[] table = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 20;
		int pos = -1;
		int key = 105;
		boolean lastPart = false;
		while (true) {
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			char[] arr = chunk.toCharArray();
			int inx = 0;
			do {
				int mask;
				switch (inx % 7) {
				case 0: mask = 109; break;
				case 1: mask = 23; break;
				case 2: mask = 18; break;
				case 3: mask = 44; break;
				case 4: mask = 117; break;
				case 5: mask = 53; break;
				default: mask = 67; break;
				}
				// Each char is XORed with key ^ mask, where mask cycles through seven constants by
				// position; with key 105 at inx 0 this is 105 ^ 109 = 4.
				arr[inx] = (char) (arr[inx] ^ (key ^ mask));
				inx++;
			} while (inx < arr.length);
			table[count++] = new String(arr).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				// Every chunk after the first gets its length from the char that follows the
				// previous chunk.
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// After the first source ends, one more pass runs with a new key and a first length of
			// 22, then the loop stops.
			data = "";
			dataLength = "".length();
			chunkLength = 22;
			pos = -1;
			key = 44;
			lastPart = true;
		}
		strings = table;
		rootName = strings[1];
	}
}

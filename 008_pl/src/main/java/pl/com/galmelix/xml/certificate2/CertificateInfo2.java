/*
 * Carries a certificate's subject, issuer and serial number, optional validity dates and an
 * optional encoded certificate, and converts them to and from XML. decode compares each child
 * element's local name against slots of the strings table and passes the node to the matching
 * type's decode. encodeXML writes the parts back under tagName in a fixed order: subject, issuer
 * and serial, then valid-from, valid-to and the certificate only when they are set. Both depend on
 * the static initializer having filled strings and tagName.
 */
package pl.com.galmelix.xml.certificate2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

/**
 * Certificate details.
 */
public class CertificateInfo2 extends XmlBase {

	/**
	 * Element name written by encodeXML and used in decode's error message, assigned from
	 * strings[2] when the class loads.
	 */
	public static String tagName;
	private Subject subject;
	private Issuer issuer;
	private Serial serial;
	private Base64Binary certificate;

	private ValidFrom validFrom;
	private ValidTo validTo;

	/**
	 * Every part starts as null, meaning absent until a setter or decode fills it.
	 */
	public CertificateInfo2() {
		subject = null;
		issuer = null;
		serial = null;
		certificate = null;
		validFrom = null;
		validTo = null;
	}

	/**
	 * Returns encoded form of the certificate
	 */
	public Base64Binary getCertificate() {
		return certificate;
	}

	public void setCertificate(Base64Binary certificate) {
		this.certificate = certificate;
	}

	/**
	 * Returns XML-encoded issuer
	 */
	public Issuer getIssuer() {
		return issuer;
	}

	public void setIssuer(Issuer issuer) {
		this.issuer = issuer;
	}

	/**
	 * Returns certificate serial number
	 */
	public Serial getSerial() {
		return serial;
	}

	public void setSerial(Serial serial) {
		this.serial = serial;
	}

	/**
	 * Returns XML-encoded subject
	 */
	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	/**
	 * Returns XML-encoded "valid from" date
	 */
	public ValidFrom getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(ValidFrom vf) {
		validFrom = vf;
	}

	/**
	 * Returns XML-encoded "valid to" date
	 */
	public ValidTo getValidTo() {
		return validTo;
	}

	public void setValidTo(ValidTo vt) {
		validTo = vt;
	}

	public byte[] encodeXML(String lineBreak, String prefix) {
		XmlWriter writer = new XmlWriter(lineBreak, prefix);
		writer.writePrefixed(tagName, dirty);
		// subject, issuer and serial are encoded without a null check, so each must be set before
		// calling or a NullPointerException follows; the three parts below are skipped when null.
		writer.writeRawBytes(subject.encodeXML(lineBreak + "", prefix));
		writer.writeRawBytes(issuer.encodeXML(lineBreak + "", prefix));
		writer.writeRawBytes(serial.encodeXML(lineBreak + "", prefix));
		if (validFrom != null)
			writer.writeRawBytes(validFrom.encodeXML(lineBreak, prefix));
		if (validTo != null)
			writer.writeRawBytes(validTo.encodeXML(lineBreak, prefix));
		if (certificate != null)
			writer.writeRawBytes(certificate.encodeXML(lineBreak + "", prefix));
		writer.writeOpenTag(tagName);
		return writer.getOutput();
	}

	/**
	 * Decodes {@link CertificateInfo2} XML element.
	 * <p>
	 * 
	 * @param node
	 *            XML element,
	 */
	public static CertificateInfo2 decode(Node node) throws XmlException {
		try {
			CertificateInfo2 value = new CertificateInfo2();
			value.setNode(node);

			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				// Nodes without a local name, such as text and comments, are skipped; unmatched
				// element names fall through every branch and are ignored.
				if ((nodes.item(i).getLocalName() == null)) {
				} else if (nodes.item(i).getLocalName().equals(strings[4])) {
					{
						// Each branch calls a setter, so if a child name repeats, the last
						// occurrence wins.
						Subject name = Subject.decode(nodes.item(i));
						value.setSubject(name);
					}
				} else if ((((nodes.item(i).getLocalName())).equals(strings[5]))) {
					{
						Issuer name = Issuer.decode(nodes.item(i));
						value.setIssuer(name);
					}
				} else if ((((nodes.item(i).getLocalName())).equals(strings[3]))) {
					{
						Serial number = Serial.decode(nodes.item(i));
						value.setSerial(number);
					}
				} else if ((((nodes.item(i).getLocalName())).equals(strings[6]))) {
					{
						ValidFrom vf = ValidFrom.decode(nodes.item(i));
						value.setValidFrom(vf);
					}
				} else if ((((nodes.item(i).getLocalName())).equals(strings[7]))) {
					{
						ValidTo vt = ValidTo.decode(nodes.item(i));
						value.setValidTo(vt);
					}
				} else if ((((nodes.item(i).getLocalName())).equals(strings[1]))) {
					{
						Base64Binary certificate = Base64Binary.decode(nodes.item(i));
						value.setCertificate(certificate);
					}
				}
			}
			return value;
		} catch (Exception ex) {
			// Any exception from a child decoder is rewrapped as XmlException with a message built
			// from strings[8], tagName and strings[0]; the cause is not chained.
			throw new XmlException(strings[8] + tagName + strings[0]);
		}
	}

	// decodes the string table of this class; two encoded parts with different keys
	static {
		{
			// Nine slots are filled from two encoded parts decoded one after another into the same
			// array, continuing at clearIndex.
			String[] clearStrings = new String[9];
			int clearIndex = 0;
			String encodedString0 = "";
			int length = encodedString0.length();
			char xorKey0 = 5;
			int xorKey1 = 7;
			int i0 = -1;
			boolean secondPart = false;
			while (true) {
				i0++;
				String toDecode = encodedString0.substring(i0, i0 + xorKey0);
				char[] array = toDecode.toCharArray();
				int k = 0;
				do {
					char encodedByte = array[k];
					int bitsToString;

					switch (k % 7) {
					case 0:
						bitsToString = 126;
						break;
					case 1:
						bitsToString = 51;
						break;
					case 2:
						bitsToString = 110;
						break;
					case 3:
						bitsToString = 57;
						break;
					case 4:
						bitsToString = 93;
						break;
					case 5:
						bitsToString = 79;
						break;
					default:
						bitsToString = 62;
						break;
					}

					// Each char is XORed with xorKey1 combined with a value chosen by its position
					// modulo 7; xorKey1 is 7 for the first part and 118 for the second.
					array[k] = (char) (encodedByte ^ (xorKey1 ^ bitsToString));
					k++;
				} while (k < array.length);
				String clearString = new String(array).intern();
				clearStrings[clearIndex++] = clearString;
				// The character right after a chunk gives the next chunk's length; when the index
				// passes the end, the current part is finished.
				i0 += xorKey0;
				if (i0 < length) {
					xorKey0 = encodedString0.charAt(i0);
					continue;
				}
				if (secondPart) {
					break;
				}
				// Switches to the second part with new keys and resets i0 to -1, so the increment
				// at the loop head starts it at 0; the next time a part ends, secondPart stops the
				// loop.
				secondPart = true;
				encodedString0 = "";
				length = encodedString0.length();
				xorKey0 = 7;
				xorKey1 = 118;
				i0 = -1;
			}

			strings = clearStrings;
		}

		// Read after strings is assigned, from its third slot.
		tagName = CertificateInfo2.strings[2];
	}

	private static final String[] strings;
}

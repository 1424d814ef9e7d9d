/*
 * Writes a signature element to bytes and reads one back from a DOM node into this object.
 * buildSignature emits the opening element with an optional id attribute and a namespace
 * declaration, then the serialized timestamp, properties and signed info children, then the object
 * parts, and finally the closing element. parse does the reverse by collecting children by local
 * name, then derives the signature type from the first object part that holds a reference. Element
 * and attribute names come from the strings table, which the static initializer fills before any
 * method can run.
 */
package pl.com.galmelix.xml.algorithm;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element4.CommitmentTypeIndication;
import pl.com.galmelix.xml.element4.Fragment;
import pl.com.galmelix.xml.element4.SignedReference;

/**
 * Holds one signature's parsed or to-be-written parts together with the flags and type that parse
 * derives from them.
 */
public class XadesSignature extends XmlNodeBase {

	/**
	 * Set from strings entry 5, the same name that parse matches and that buildSignature closes
	 * the element with.
	 */
	public static final String elementName;
	
	/**
	 * Only read by getObjectContent, which returns an empty string while this is false.
	 */
	private boolean enabled = false;

	/**
	 * Id of the signature; parse first takes it from an attribute and then replaces it with the
	 * reference id when an object holds a reference.
	 */
	private String data = "";

	private Project timestamp = null;

	private SignatureValue properties = null;

	private Message signedInfo = null;

	/**
	 * Elements are Part instances; buildSignature and parse cast each entry to Part without
	 * checking.
	 */
	private ArrayList objects = new ArrayList();
	
	/**
	 * Holds Fragment entries, since getCertificates copies it into a Fragment array.
	 */
	private ArrayList certificateList = new ArrayList();
	
	private SignatureType signatureType;
	
	/**
	 * True only when parse found the node's parent named as strings entry 2.
	 */
	private boolean verified = false;

	private CommitmentType commitmentType;

	private static final String[] strings;

	public XadesSignature() {
	}

	public boolean getVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	
	public Fragment[] getCertificates() {
		// Sizing the array exactly lets toArray fill and return this same array instead of
		// allocating a new one.
		Fragment[] fragments = new Fragment[ certificateList.size() ];
		return (Fragment[])certificateList.toArray( fragments );
	}
	
	public void setCertificateList( ArrayList certList ) {
		// Keeps the caller's list itself, so later changes to that list show through
		// getCertificates.
		this.certificateList = certList;
	}

	
	public CommitmentType getCommitmentType() {
		return commitmentType;
	}

	public void setCommitmentType(CommitmentType commitmentType) {
		this.commitmentType = commitmentType;
	}

	public Message getSignedInfo() {
		return signedInfo;
	}

	public void setSignedInfo(Message signedInfo) {
		this.signedInfo = signedInfo;
	}

	public ArrayList getObjects() {
		return objects;
	}

	public void setObjects(ArrayList objects) {
		this.objects = objects;
	}

	public SignatureValue getProperties() {
		return properties;
	}

	public void setProperties(SignatureValue properties) {
		this.properties = properties;
	}

	public Project getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Project timestamp) {
		this.timestamp = timestamp;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public SignatureType getSignatureType() {
		return signatureType;
	}

	public void setSignatureType(SignatureType signatureType) {
		this.signatureType = signatureType;
	}

	/**
	 * signature creation
	 */
	public byte[] sign(String key, String certificate ) {
		return buildSignature( key, certificate, new XmlWriter(key, certificate) );
	}

	/**
	 * plain signature
	 */
	public byte[] signPlain(String key, String certificate ) {

		XmlWriter w = new XmlWriter(key, certificate);
		// Differs from sign only by passing false to writeXmlDeclaration before the element is
		// built.
		w.writeXmlDeclaration(false);
		return buildSignature( key, certificate, w );
	}

	/**
	 * signature builder
	 */
	public byte[] buildSignature(String key, String certificate, XmlWriter writer) {

		// Opens the element under the current namespace prefix; it is closed with strings entry 5
		// at the end of this method.
		writer.writeEntry(NamespacePrefix.getPrefix() + strings[8]);

		// włożenie id nazwy
		if (StringUtil.isEmpty(data) == false) {
			writer.writeAttribute(strings[1], data);
		}

		String namespaceLabel = strings[13];
		if (NamespacePrefix.getPrefix().length() > 0) {

			// The prefix minus its last character is appended to the declaration name, so a prefix
			// such as "x:" yields "x".
			namespaceLabel = namespaceLabel + "" + NamespacePrefix.getPrefix().substring(0, NamespacePrefix.getPrefix().length() - 1);
		}
		writer.writeAttribute(namespaceLabel, strings[12]);
		writer.writeBlankLine(true);

		// Each optional child is written only when set; the timestamp goes in as raw bytes,
		// properties and signed info through writeBytes2.
		if (timestamp != null)
			writer.writeRawBytes(timestamp.serialize( key + "", certificate) );

		if (properties != null)
			writer.writeBytes2(properties.serialize( key + "", certificate) );

		if (signedInfo != null)
			writer.writeBytes2(signedInfo.serialize( key + "", certificate) );

		if (objects.size() > 0) {
			// objects holding a reference are written first, the remaining ones after them
			for (int i = 0; i < objects.size(); i++) {

				boolean isNotNull = ((Part) objects.get(i)).getPart() != null;
				if (isNotNull)
					writer.writeRawBytes(((Part) objects.get(i)).encode(key + "", certificate));
			}
			for (int i = 0; i < objects.size(); i++) {

				boolean isNull = ((Part) objects.get(i)).getPart() == null;
				if (isNull)
					writer.writeRawBytes(((Part) objects.get(i)).encode(key + "", certificate));
			}
		}

		writer.writeElement(NamespacePrefix.getPrefix() + strings[5]);
		// Returns whatever the writer has gathered, including any output the caller put into the
		// writer before this call.
		return writer.getOutput();
	}

	/**
	 * Parses a signature element and determines its signature type.
	 * @throws XmlException when the node is not a signature element or its signature levels do not follow each other
	 */
	public static XadesSignature parse(Node node) throws XmlException {

		String name = node.getLocalName();

		// Only an element whose local name is strings entry 5 is accepted; any other node ends in
		// the exception at the end of this method.
		if (name.equals(strings[5])) {

			XadesSignature signature = new XadesSignature();
			// Storing the node lets getParentId look at its parent later.
			signature.setNode(node);

			NamedNodeMap attr = node.getAttributes();
			Node idNamePlaceholder = attr.getNamedItem(strings[4]);

			if (idNamePlaceholder != null)
				signature.setData(attr.getNamedItem(strings[4]).getNodeValue());

			NodeList children = node.getChildNodes();
			for (int x = 0; x < children.getLength(); x++) {

				// Nodes without a local name, such as text between elements, are skipped.
				String chileName = children.item(x).getLocalName();
				if (chileName == null)
					continue;

				// A later child with the same name replaces an earlier one for timestamp,
				// properties and signed info, while every non-null object part is appended.
				if (chileName.equals(strings[0])) {
					Project project = Project.parseNode(children.item(x));
					signature.setTimestamp(project);
				}
				// properties
				else if (chileName.equals(strings[3])) {
					SignatureValue prop = SignatureValue.parse(children.item(x));
					signature.setProperties(prop);
				}
				// signed info
				else if (chileName.equals(strings[9])) {
					Message si = Message.parse(children.item(x));
					signature.setSignedInfo(si);
				}
				// przetwarzanie data
				else if (chileName.equals(strings[10])) {
					Part o = Part.parse(children.item(x));
					if (o != null)
						signature.getObjects().add(o);
				}
			}

			Node signatureNode = node.getParentNode();
			if (signatureNode != null) {

				// A parent with local name strings entry 2 marks the signature as verified.
				String parentName = node.getParentNode().getLocalName();

				if (parentName != null && parentName.equals(strings[2]))
					signature.setVerified(true);
			}

			//// ustalenie co to za rodzaj podpisu przy okazji wyłuskanie
			//// identyfikatora

			// tylko pierwsze ref
			SignedReference evidenceSig = null;
			// Only the first object part whose getPart is non-null is used to find the type.
			for (int i = 0; i < signature.getObjects().size(); i++) {
				
				evidenceSig = ((Part) signature.getObjects().get(i)).getPart();
				
				if (evidenceSig != null)
					break;
			}

			// With no referencing object the signature is plain XMLDSIG, and data keeps the
			// attribute value read above.
			if (evidenceSig == null) {
				signature.setSignatureType(SignatureType.XMLDSIG);
				return signature;
			}

			signature.setData(evidenceSig.getId());

			if (evidenceSig.getDigestMethod() != null) {
				
				if (evidenceSig.getDigestMethod().getSignatureProperties() != null) {
					// Shares the list from the signature properties rather than copying it.
					signature.certificateList = evidenceSig.getDigestMethod().getSignatureProperties().getCertificates();
				}
			}

			if (evidenceSig.getTransforms() != null)
				if (evidenceSig.getTransforms().getObjectProperties() != null)
					if (evidenceSig.getTransforms().getObjectProperties().getCommitments() != null)
						if (evidenceSig.getTransforms().getObjectProperties().getCommitments().size() > 0) {

							// Only the first commitment indication is read; its identifier URI is
							// mapped through CommitmentType.getFromURI.
							CommitmentTypeIndication commitm = (CommitmentTypeIndication) evidenceSig.getTransforms().getObjectProperties().getCommitments().get(0);

							signature.commitmentType = CommitmentType.getFromURI(commitm.getCommitmentTypeId().getIdentifier().getUri());
						}

			// BES is the starting level, and each later block may raise it or throw when a level
			// is present without the one below it.
			signature.setSignatureType(SignatureType.XAdES_BES);

			// XAdES-T: signature time stamps present
			if (evidenceSig.getDigestMethod() != null)
				if (evidenceSig.getDigestMethod().getSignatureProperties() != null)
					if (evidenceSig.getDigestMethod().getSignatureProperties().getSignatureTimeStamps().size() > 0) {
						signature.setSignatureType(SignatureType.XAdES_T);
					}

			// XAdES-C: certificate and revocation references, only on top of XAdES-T
			if (evidenceSig.getDigestMethod() != null)
				if (evidenceSig.getDigestMethod().getSignatureProperties() != null)
					if (evidenceSig.getDigestMethod().getSignatureProperties().getCertificateRefs() != null)
						if (evidenceSig.getDigestMethod().getSignatureProperties().getRevocationRefs() != null) {

							// Present refs with no signature time stamps throw strings entry 11,
							// because the type is still BES at this point.
							if (signature.getSignatureType() == SignatureType.XAdES_T) {
								signature.setSignatureType(SignatureType.XAdES_C);
							}
							else
								throw new XmlException(strings[11]);

						}

			// XAdES-XL: certificate and revocation values, only on top of XAdES-C
			if (evidenceSig.getDigestMethod() != null)
				if (evidenceSig.getDigestMethod().getSignatureProperties() != null)
					if (evidenceSig.getDigestMethod().getSignatureProperties().getCertificateRefs() != null)
						if (evidenceSig.getDigestMethod().getSignatureProperties().getRevocationRefs() != null)
							if (evidenceSig.getDigestMethod().getSignatureProperties().getCertificateValues() != null)
								if (evidenceSig.getDigestMethod().getSignatureProperties().getRevocationValues() != null) {

									// Values are accepted only on top of XAdES-C; refs plus values
									// without time stamps already threw above.
									if (signature.getSignatureType() == SignatureType.XAdES_C) {
										signature.setSignatureType(SignatureType.XAdES_XL);
									}
									else
										throw new XmlException(strings[6]);
								}

			// Either kind of refs time stamp sets XL directly, with no check of the current level.
			if (evidenceSig.getDigestMethod() != null)
				if (evidenceSig.getDigestMethod().getSignatureProperties() != null)
					if (evidenceSig.getDigestMethod().getSignatureProperties().getCertificateRefs() != null)
						if (evidenceSig.getDigestMethod().getSignatureProperties().getRevocationRefs() != null)
							if (evidenceSig.getDigestMethod().getSignatureProperties().getSigAndRefsTimeStamps().size() > 0
									|| evidenceSig.getDigestMethod().getSignatureProperties().getRefsOnlyTimeStamps().size() > 0) {
								signature.setSignatureType(SignatureType.XAdES_XL);
							}

			if (evidenceSig.getDigestMethod() != null)
				if (evidenceSig.getDigestMethod().getSignatureProperties() != null)
					if (evidenceSig.getDigestMethod().getSignatureProperties().getCertificateRefs() != null)
						if (evidenceSig.getDigestMethod().getSignatureProperties().getRevocationRefs() != null)
							if (evidenceSig.getDigestMethod().getSignatureProperties().getSigAndRefsTimeStamps().size() > 0
									|| evidenceSig.getDigestMethod().getSignatureProperties().getRefsOnlyTimeStamps().size() > 0)
								if (evidenceSig.getDigestMethod().getSignatureProperties().getCertificateValues() != null)
									if (evidenceSig.getDigestMethod().getSignatureProperties().getRevocationValues() != null) {
										signature.setSignatureType(SignatureType.XAdES_XL);
									}

			// XAdES-A: archive time stamps
			if (evidenceSig.getDigestMethod() != null)
				if (evidenceSig.getDigestMethod().getSignatureProperties() != null)
					if (evidenceSig.getDigestMethod().getSignatureProperties().getCertificateValues() != null)
						if (evidenceSig.getDigestMethod().getSignatureProperties().getRevocationValues() != null)
							if (evidenceSig.getDigestMethod().getSignatureProperties().getArchiveTimeStamps().size() != 0) {
								// Archive time stamps set XAdES-A whatever level was reached, as
								// long as certificate and revocation values are present.
								signature.setSignatureType(SignatureType.XAdES_A);
							}

			return signature;
		}

		throw new XmlException(strings[7]);
	}

	/**
	 * id attribute of the parent node, empty when missing
	 */
	public String getParentId() {
		// Relies on the node stored by parse through setNode.
		Node parentNode = node.getParentNode();
		if (parentNode == null)
			return "";

		NamedNodeMap attributes = parentNode.getAttributes();
		if (attributes == null)
			return "";

		// Reads the same attribute name (strings entry 4) that parse uses for the signature's own
		// id.
		Node idAttribute = attributes.getNamedItem(strings[4]);
		if (idAttribute == null)
			return "";

		return idAttribute.getNodeValue();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * content of the first object without a reference, empty when disabled or missing
	 */
	public String getObjectContent() {
		for (int i = 0; i < getObjects().size(); i++) {
			Part part = (Part) getObjects().get(i);
			// Stops at the first object without a reference, so when disabled it returns an empty
			// string without checking later objects.
			if (part.getPart() == null) {
				if (isEnabled())
					return new String(part.getContent());
				return "";
			}
		}
		return "";
	}

	// decodes the string table
	static {

		// Fourteen entries are filled in order, with the index running across both passes.
		String[] decoded = new String[14];

		int constantPoolIndex = 0;

		String constPoolStr = "";
		int constPoolLength = constPoolStr.length();
		int partLength = 10;
		int xorConstStart = -1;
		int xorConstValue = 33;
		boolean secondPool = false;

		while (true) {

			// The increment steps past the length character that sits before each chunk; starting
			// at -1 makes the first chunk begin at 0.
			xorConstStart++;
			String primaryStr = constPoolStr.substring(xorConstStart, xorConstStart + partLength);

			char[] chars = primaryStr.toCharArray();
			int charArrayElementIndex = 0;

			// the first character is decoded before the length is checked
			do {
				int mask;
				// The mask cycles with the character position modulo 7, so position 8 uses the
				// mask of case 1.
				switch (charArrayElementIndex % 7) {
				case 0:
					mask = 0x7e;
					break;
				case 1:
					mask = 0x47;
					break;
				case 2:
					mask = 0x6b;
					break;
				case 3:
					mask = 0x2a;
					break;
				case 4:
					mask = 0x45;
					break;
				case 5:
					mask = 0x55;
					break;
				default:
					mask = 0x0f;
					break;
				}

				// Each character is XORed with the pass constant combined with that position's
				// mask.
				chars[charArrayElementIndex] = (char) (chars[charArrayElementIndex] ^ (xorConstValue ^ mask));
				charArrayElementIndex++;
			} while (charArrayElementIndex < chars.length);

			// Interned so that equal table entries share one String instance.
			decoded[constantPoolIndex++] = new String(chars).intern();

			xorConstStart += partLength;
			if (xorConstStart < constPoolLength) {
				// The character after a chunk gives the length of the next chunk.
				partLength = constPoolStr.charAt(xorConstStart);
				continue;
			}

			if (secondPool)
				break;

			// Second pass, with its own source, starting length and constant; secondPool makes the
			// loop end once it has used up its source.
			constPoolStr = "";
			constPoolLength = constPoolStr.length();
			partLength = '"';
			xorConstStart = -1;
			xorConstValue = 18;
			secondPool = true;
		}

		strings = decoded;
		// Assigned after the table is complete, so the constant and every method see decoded
		// names.
		elementName = strings[5];
	}

}

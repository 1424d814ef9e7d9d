/*
 * Models one signature verification result and converts it to and from XML. encodeXML writes a
 * prefixed element, then the inherited result and description, then the optional children in a
 * fixed order while DataObject.isEnabled() is true, then the data time-stamping certificate, and
 * finally calls writeOpenTag with tags[1]. decode walks the children of a DOM node, picks a child
 * type's decoder by local name, and stores each result through the setters. Every element name
 * comes from the static tags table, which the class fills when it loads.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.embedded.Certificate2;

public class VerificationResult extends AbstractResultType {
	/**
	 * Set to tags[1] at the end of the static initializer, so it reads the same name that
	 * encodeXML passes to writeOpenTag.
	 */
	public static final String rootElementName;
	
	private SigningTime signingTime;
	private VerificationTime verificationTime;
	private SignatureID signatureId;
	private TimeStampTime timeStampTime;
	private CommitmentTypeIndication commitmentTypeIndication;
	private RevocationInfo revocationInfo;
	private TrustAnchor trustAnchor;
	
	public RevocationInfo getRevocationInfo() {
		return revocationInfo;
	}

	public void setRevocationInfo(RevocationInfo revocationInfo) {
		this.revocationInfo = revocationInfo;
	}

	public CommitmentTypeIndication getCommitmentTypeIndication() {
		return commitmentTypeIndication;
	}

	public void setCommitmentTypeIndication(CommitmentTypeIndication commitmentTypeIndication) {
		this.commitmentTypeIndication = commitmentTypeIndication;
	}

	

	public TimeStampTime getTimeStampTime() {
		return timeStampTime;
	}

	public void setTimeStampTime(TimeStampTime timeStampTime) {
		this.timeStampTime = timeStampTime;
	}

	public SigningTime getSigningTime() {
		return signingTime;
	}

	public VerificationTime getVertificationTime() {
		return verificationTime;
	}

	public SignatureID getSignatureId() {
		return signatureId;
	}

	public void setSignatureId(SignatureID signatureId) {
		this.signatureId = signatureId;
	}

	public void setSigningTime(SigningTime signingTime) {
		this.signingTime = signingTime;
	}

	public void setVertificationTime(VerificationTime verificationTime) {
		this.verificationTime = verificationTime;
	}

	public TrustAnchor getTrustAnchor() {
		return trustAnchor;
	}

	public void setTrustAnchor(TrustAnchor trustAnchor) {
		this.trustAnchor = trustAnchor;
	}

	public byte[] encodeXML(String nsPrefix, String nsURI) {
		XmlWriter w = new XmlWriter(nsPrefix, nsURI);
		// Opens the output with the prefixed tags[6] element and passes the inherited modified
		// value along with it.
		w.writePrefixed(tags[6], modified);
		w.writeRawBytes(result.encodeXML(nsPrefix + "", nsURI));
		// The flag is read once, so the optional children and the NodeHolder reset further down
		// see the same value even if it changes during encoding.
		boolean enabled = DataObject.isEnabled();
		// result and description are encoded without a null check, so both must be set before
		// encodeXML is called or it throws a NullPointerException.
		w.writeRawBytes(description.encodeXML(nsPrefix + "", nsURI));
		// When enabled, each non-null child is appended in this order and null ones are left out.
		// For example, a result with only signingTime set writes result, description and
		// signingTime, then the closing call.
		if (enabled) {
			if (signatureId != null) {
				w.writeRawBytes(signatureId.encodeXML(nsPrefix + "", nsURI));
			}
			if (warningsList != null) {
				w.writeRawBytes(warningsList.encodeXML(nsPrefix + "", nsURI));
			}
			
			if (commitmentTypeIndication != null) {
				w.writeRawBytes(commitmentTypeIndication.encodeXML(nsPrefix + "", nsURI));
			}
			if (signingReason != null) {
				w.writeRawBytes(signingReason.encodeXML(nsPrefix + "", nsURI));
			}
			
			if (xAdESClaimedRole != null) {
				w.writeRawBytes(xAdESClaimedRole.encodeXML(nsPrefix + "", nsURI));
			}
			if (signingTime != null) {
				w.writeRawBytes(signingTime.encodeXML(nsPrefix + "", nsURI));
			}
			if (timeStampTime != null) {
				w.writeRawBytes(timeStampTime.encodeXML(nsPrefix + "", nsURI));
			}
			if (verificationTime != null) {
				w.writeRawBytes(verificationTime.encodeXML(nsPrefix + "", nsURI));
			}
			
			if (digestAlgorithm != null) {
				w.writeRawBytes(digestAlgorithm.encodeXML(nsPrefix + "", nsURI));
			}
			if (signatureAlgorithm != null) {
				w.writeRawBytes(signatureAlgorithm.encodeXML(nsPrefix + "", nsURI));
			}
			
			if (signingCertificate != null) {
				w.writeRawBytes(signingCertificate.encodeXML(nsPrefix + "", nsURI));
			}
			if (revocationInfo != null) {
				w.writeRawBytes(revocationInfo.encodeXML(nsPrefix + "", nsURI));
			}
			if (trustAnchor != null) {
				w.writeRawBytes(trustAnchor.encodeXML(nsPrefix + "", nsURI));
			}
			if (timeStampingCertificate != null) {
				w.writeRawBytes(timeStampingCertificate.encodeXML(nsPrefix + "", nsURI));
			}
		}
		// Written whether or not the flag is set, and through encodeWith rather than encodeXML.
		if (dataTimeStampingCertificate != null) {
			w.writeRawBytes(dataTimeStampingCertificate.encodeWith(nsPrefix + "", nsURI));
		}
		w.writeOpenTag(tags[1]);
		byte[] output = w.getOutput();
		// The NodeHolder instances are replaced only after getOutput has already captured the
		// bytes, so the returned array stays as it is.
		if (!enabled) {
			NodeHolder.setInstances(new NodeHolder[2]);
		}
		return output;
	}

	public static VerificationResult decode(Node node) throws XmlException {
		// When disabled, the loop breaks on its first pass, and the instance carries only the
		// node.
		boolean bypassed = DataObject.isDisabled();
		VerificationResult instance = new VerificationResult();
		instance.setNode(node);
		NodeList childNodes = node.getChildNodes();
		NodeList nodeList = childNodes;
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (bypassed)
				break;
			Node item = childNodes.item(i);
			String localName = item.getLocalName();
			// text and other nodes without a local name are skipped
			if (localName == null)
				continue;
			// Each branch hands the child to that type's decoder. A name that appears twice keeps
			// only the later child, because its setter overwrites the earlier one. Children whose
			// names match no branch are ignored, and fields with no branch here (such as
			// signingTime) stay null.
			if (localName.equals(tags[2])) {
				Result result = Result.decode(childNodes.item(i));
				instance.setResult(result);
			} else if (childNodes.item(i).getLocalName().equals(tags[5])) {
				SigningReason signingReason = SigningReason.decode(childNodes.item(i));
				instance.setSigningReason(signingReason);
			} else if (childNodes.item(i).getLocalName().equals(tags[4])) {
				XAdESClaimedRole xAdesClaimedRole = XAdESClaimedRole.decode(childNodes.item(i));
				instance.setXAdESClaimedRole(xAdesClaimedRole);
			} else if (childNodes.item(i).getLocalName().equals(tags[3])) {
				Description description = Description.decode(childNodes.item(i));
				instance.setDescription(description);
			} else if (childNodes.item(i).getLocalName().equals(tags[10])) {
				DigestAlgorithm digestAlgorithm = DigestAlgorithm.decode(childNodes.item(i));
				instance.setDigestAlgorithm(digestAlgorithm);
			} else if (childNodes.item(i).getLocalName().equals(tags[7])) {
				SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.decode(childNodes.item(i));
				instance.setSignatureAlgorithm(signatureAlgorithm);
			} else if (childNodes.item(i).getLocalName().equals(tags[9])) {
				SigningCertificate signingCertificate = SigningCertificate.decode(childNodes.item(i));
				instance.setSigningCertificate(signingCertificate);
			} else if (childNodes.item(i).getLocalName().equals(tags[11])) {
				TimeStampingCertificate timeStampingCertificate = TimeStampingCertificate.decode(childNodes.item(i));
				instance.setTimeStampingCertificate(timeStampingCertificate);
			} else if (childNodes.item(i).getLocalName().equals(tags[8])) {
				Certificate2 dataTimeStampingCertificate = Certificate2.decodeCertificate(childNodes.item(i));
				instance.setDataTimeStampingCertificate(dataTimeStampingCertificate);
			}
		}
		// Only a node with no children at all throws. A node with one text child has length 1, so
		// it returns an instance with every field left null.
		if (nodeList.getLength() == 0)
			throw new XmlException(tags[0]);
		return instance;
	}
	
	/**
	 * The code reads all 12 slots by index (tags[0] through tags[11]), so the initializer must
	 * produce exactly 12 parts.
	 */
	private static final String[] tags = new String[12];
	// Unpacks the element names from two length-prefixed data blocks.
	static {
		// count runs on across both blocks, so the second block's parts follow the first block's
		// parts in tags.
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 47;
		int key = 35;
		int pos = -1;
		boolean secondBlock = false;
		while (true) {
			pos++;
			// Each character is XORed with key ^ mask, and mask cycles through seven values by
			// index % 7.
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 58;
					break;
				case 1:
					mask = 72;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 89;
					break;
				case 5:
					mask = 120;
					break;
				default:
					mask = 53;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			tags[count++] = new String(chars).intern();
			// After a part, the character at pos holds the length of the next part. The pos++ at
			// the top of the loop then steps past that character.
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (secondBlock)
				break;
			// Switches to the second block with a new key and first-part length. pos is set back
			// to -1 so that the next pos++ starts at 0.
			secondBlock = true;
			data = "";
			dataLength = data.length();
			partLength = 15;
			key = 37;
			pos = -1;
		}
		
		rootElementName = tags[1];
	}
	private static XmlException rethrow(XmlException t) {
		return t;
	}
}

/*
 * Maps one XML element to an object and back: the static block builds a table of twelve tag names,
 * encode writes the element's children in a fixed order into bytes, and parse reads a DOM node's
 * children into inherited fields by matching local names against that table. Both directions
 * depend on AbstractEnvelope.isDisabled(): when it returns false, encode writes only the two tags,
 * result, description and the data time-stamping certificate, and parse decodes no children. The
 * seven fields declared here are written by encode but only filled through their setters, since
 * parse never sets them.
 */
package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.CommitmentTypeIndication;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.DigestAlgorithm;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.RevocationInfo;
import pl.com.galmelix.xml.tasks.SignatureAlgorithm;
import pl.com.galmelix.xml.tasks.SignatureID;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.SigningReason;
import pl.com.galmelix.xml.tasks.SigningTime;
import pl.com.galmelix.xml.tasks.TimeStampTime;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;
import pl.com.galmelix.xml.tasks.TrustAnchor;
import pl.com.galmelix.xml.tasks.VerificationTime;
import pl.com.galmelix.xml.tasks.XAdESClaimedRole;
import pl.com.galmelix.xml.tasks.embedded.Certificate2;

public class ProjectDocument extends AbstractResultType {

	/**
	 * Assigned once at the end of the static block from tagNames[5], the same name encode writes
	 * last.
	 */
	public static final String rootName;

	/**
	 * Each of these seven children is optional in encode and is skipped when null.
	 */
	private SigningTime header;
	private VerificationTime footer;
	private SignatureID style;
	private TimeStampTime body;
	private CommitmentTypeIndication layout;
	private RevocationInfo meta;
	private TrustAnchor script;

	/**
	 * Twelve names addressed only by position in parse and encode, so changing the order of the
	 * decoded chunks changes which child each branch matches.
	 */
	private static final String[] tagNames;

	static {
		// Tag names are stored as length-prefixed, XOR-encoded chunks in two blocks
		String raw = "";
		// pos marks the end of the current block; once index reaches it, that block is finished.
		int pos = raw.length();
		int index = -1;
		// Each character's key is xorMask XORed with one of seven values picked by the character's
		// position modulo 7, so positions 0 and 7 share a key.
		int xorMask = 27;
		// Only the first chunk of a block has a fixed length (6 here, 15 in the second block);
		// each later length is read from the character just after the previous chunk.
		int chunkSize = 6;
		boolean lastBlock = false;
		tagNames = new String[12];
		int current = 0;

		while (true) {
			// index starts at -1, so this step lands on a chunk's first character; for later
			// chunks it steps past the length character.
			index++;
			char[] fieldChars = raw.substring(index, index + chunkSize).toCharArray();
			int charIdx = 0;

			do {
				fieldChars[charIdx] = (char) (fieldChars[charIdx] ^ (xorMask ^ ((charIdx % 7) == 0 ? 'K'
						: ((charIdx % 7) == 1 ? '1'
								: ((charIdx % 7) == 2 ? 'T'
										: ((charIdx % 7) == 3 ? 'x'
												: ((charIdx % 7) == 4 ? 18
														: ((charIdx % 7) == 5 ? 'f' : ','))))))));
				charIdx++;
			} while (charIdx < fieldChars.length);

			// current counts the names stored so far and must stay below 12.
			tagNames[current++] = new String(fieldChars).intern();

			index += chunkSize;

			// Characters remain in this block, so the one at index gives the next chunk's length.
			if (index < pos) {
				chunkSize = raw.charAt(index);
				continue;
			}

			if (lastBlock) {
				break;
			}

			// Moves to the second block with its own first-chunk length and mask; lastBlock makes
			// the loop stop after this block.
			raw = "";
			pos = raw.length();
			chunkSize = 15;
			index = -1;
			xorMask = 56;
			lastBlock = true;
		}

		rootName = tagNames[5];
	}

	public RevocationInfo getMeta() {
		return meta;
	}

	public void setMeta(RevocationInfo meta) {
		this.meta = meta;
	}

	public CommitmentTypeIndication getLayout() {
		return layout;
	}

	public void setLayout(CommitmentTypeIndication layout) {
		this.layout = layout;
	}

	public TimeStampTime getBody() {
		return body;
	}

	public void setBody(TimeStampTime body) {
		this.body = body;
	}

	public SigningTime getHeader() {
		return header;
	}

	public VerificationTime getFooter() {
		return footer;
	}

	public SignatureID getStyle() {
		return style;
	}

	public void setStyle(SignatureID style) {
		this.style = style;
	}

	public void setHeader(SigningTime header) {
		this.header = header;
	}

	public void setFooter(VerificationTime footer) {
		this.footer = footer;
	}

	public TrustAnchor getScript() {
		return script;
	}

	public void setScript(TrustAnchor script) {
		this.script = script;
	}

	public byte[] encode(String namespacePrefix, String namespaceURI) {
		XmlWriter xmlWriter = new XmlWriter(namespacePrefix, namespaceURI);
		// Read once, so every optional child in this call is gated by the same answer.
		boolean processEfficiently = AbstractEnvelope.isDisabled();

		// modified is inherited and is written with tagNames[8] before any child.
		xmlWriter.writePrefixed(tagNames[8], modified);

		// result and description have no null check, so both must be set before encode is called.
		xmlWriter.writeRawBytes(this.result.encodeXML(namespacePrefix + "", namespaceURI));

		xmlWriter.writeRawBytes(this.description.encodeXML(namespacePrefix + "", namespaceURI));

		// Children are appended in the order of these statements, which fixes their order in the
		// output.
		if (processEfficiently)
			if (this.style != null) {
				xmlWriter.writeRawBytes(this.style.encodeXML(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.warningsList != null) {
				xmlWriter.writeRawBytes(this.warningsList.encodeXML(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.layout != null) {
				xmlWriter.writeRawBytes(this.layout.encodeXML(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.signingReason != null) {
				xmlWriter.writeRawBytes(this.signingReason.encodeXML(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.xAdESClaimedRole != null) {
				xmlWriter.writeRawBytes(this.xAdESClaimedRole.encodeXML(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.header != null) {
				xmlWriter.writeRawBytes(this.header.encodeXML(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.body != null) {
				xmlWriter.writeRawBytes(this.body.encodeXML(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.footer != null) {
				xmlWriter.writeRawBytes(this.footer.encodeXML(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.digestAlgorithm != null) {
				xmlWriter.writeRawBytes(this.digestAlgorithm.encodeXML(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.signatureAlgorithm != null) {
				xmlWriter.writeRawBytes(this.signatureAlgorithm.encodeXML(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.signingCertificate != null) {
				xmlWriter.writeRawBytes(this.signingCertificate.encodeXML(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.meta != null) {
				xmlWriter.writeRawBytes(this.meta.encodeXML(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.script != null) {
				xmlWriter.writeRawBytes(this.script.encodeXML(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.timeStampingCertificate != null) {
				xmlWriter.writeRawBytes(this.timeStampingCertificate.encodeXML(namespacePrefix + "", namespaceURI));
			}

		// Unlike the children above, this one is written whatever the flag says, and through
		// encodeWith rather than encodeXML.
		if (this.dataTimeStampingCertificate != null) {
			xmlWriter.writeRawBytes(this.dataTimeStampingCertificate.encodeWith(namespacePrefix + "", namespaceURI));
		}

		xmlWriter.writeOpenTag(tagNames[5]);
		byte[] bytes = xmlWriter.getOutput();

		if (!processEfficiently) {
			// With the flag false, the shared registry is replaced by a new two-slot array after
			// the output has been taken.
			XmlNodeBase.setRegistry(new XmlNodeBase[2]);
		}

		return bytes;
	}

	public static ProjectDocument parse(Node node) throws XmlException {
		ProjectDocument projectDocument = new ProjectDocument();
		boolean processEfficiently = AbstractEnvelope.isDisabled();
		// The source node is stored on the object before any child is read.
		projectDocument.setNode(node);
		NodeList childNodes = node.getChildNodes();
		int i = 0;
		for (; i < childNodes.getLength(); i++) {
			// With the flag false the loop exits on its first pass, so no child is decoded.
			if (!processEfficiently) {
				break;
			}

			String localName = childNodes.item(i).getLocalName();

			// text and other unnamed nodes are skipped
			if (localName == null) {
				continue;
			}

			// Each known local name leads to one decoder and setter; names not in the table are
			// ignored, and a repeated name calls the setter again for each occurrence.
			if (localName.equals(tagNames[0]))
				projectDocument.setResult(Result.decode(childNodes.item(i)));

			else if (localName.equals(tagNames[1]))
				projectDocument.setSigningReason(SigningReason.decode(childNodes.item(i)));

			else if (localName.equals(tagNames[4]))
				projectDocument.setXAdESClaimedRole(XAdESClaimedRole.decode(childNodes.item(i)));

			else if (localName.equals(tagNames[6]))
				projectDocument.setDescription(Description.decode(childNodes.item(i)));

			else if (localName.equals(tagNames[10]))
				projectDocument.setDigestAlgorithm(DigestAlgorithm.decode(childNodes.item(i)));

			else if (localName.equals(tagNames[11]))
				projectDocument.setSignatureAlgorithm(SignatureAlgorithm.decode(childNodes.item(i)));

			else if (localName.equals(tagNames[7]))
				projectDocument.setSigningCertificate(SigningCertificate.decode(childNodes.item(i)));

			else if (localName.equals(tagNames[3]))
				projectDocument.setTimeStampingCertificate(TimeStampingCertificate.decode(childNodes.item(i)));

			else if (localName.equals(tagNames[2]))
				projectDocument.setDataTimeStampingCertificate(Certificate2.decodeCertificate(childNodes.item(i)));
		}

		// This runs after the loop and counts every child, text included, so a node holding only
		// whitespace passes; only a node with no children at all throws, passing tagNames[9] to
		// the exception.
		if (childNodes.getLength() == 0) {
			throw new XmlException(tagNames[9]);
		}

		return projectDocument;
	}

}

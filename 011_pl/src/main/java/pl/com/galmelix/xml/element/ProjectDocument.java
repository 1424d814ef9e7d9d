package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.node.Comment;

public class ProjectDocument extends SignedRequest {

	public static final String rootName;

	private Content header;
	private Footer3 footer;
	private NamedElement style;
	private Body4 body;
	private ValueElement2 layout;
	private PageBlock meta;
	private Script script;

	private static final String[] tagNames;

	static {
		// Tag names are stored as length-prefixed, XOR-encoded chunks in two blocks
		String raw = "";
		int pos = raw.length();
		int index = -1;
		int xorMask = 27;
		int chunkSize = 6;
		boolean lastBlock = false;
		tagNames = new String[12];
		int current = 0;

		while (true) {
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

			tagNames[current++] = new String(fieldChars).intern();

			index += chunkSize;

			if (index < pos) {
				chunkSize = raw.charAt(index);
				continue;
			}

			if (lastBlock) {
				break;
			}

			raw = "";
			pos = raw.length();
			chunkSize = 15;
			index = -1;
			xorMask = 56;
			lastBlock = true;
		}

		rootName = tagNames[5];
	}

	public PageBlock getMeta() {
		return meta;
	}

	public void setMeta(PageBlock meta) {
		this.meta = meta;
	}

	public ValueElement2 getLayout() {
		return layout;
	}

	public void setLayout(ValueElement2 layout) {
		this.layout = layout;
	}

	public Body4 getBody() {
		return body;
	}

	public void setBody(Body4 body) {
		this.body = body;
	}

	public Content getHeader() {
		return header;
	}

	public Footer3 getFooter() {
		return footer;
	}

	public NamedElement getStyle() {
		return style;
	}

	public void setStyle(NamedElement style) {
		this.style = style;
	}

	public void setHeader(Content header) {
		this.header = header;
	}

	public void setFooter(Footer3 footer) {
		this.footer = footer;
	}

	public Script getScript() {
		return script;
	}

	public void setScript(Script script) {
		this.script = script;
	}

	public byte[] encode(String namespacePrefix, String namespaceURI) {
		XmlWriter xmlWriter = new XmlWriter(namespacePrefix, namespaceURI);
		boolean processEfficiently = AbstractEnvelope.isDisabled();

		xmlWriter.writePrefixed(tagNames[8], prefixed);

		xmlWriter.writeEscaped(this.entity.serialize(namespacePrefix + "", namespaceURI));

		xmlWriter.writeEscaped(this.group.serialize(namespacePrefix + "", namespaceURI));

		if (processEfficiently)
			if (this.style != null) {
				xmlWriter.writeRawBytes(this.style.toBytes(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.timestamp != null) {
				xmlWriter.writeEscaped(this.timestamp.serialize(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.layout != null) {
				xmlWriter.writeEscaped(this.layout.encode(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.keyInfo != null) {
				xmlWriter.writeEscaped(this.keyInfo.serialize(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.digest != null) {
				xmlWriter.writeEscaped(this.digest.serialize(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.header != null) {
				xmlWriter.writeEscaped(this.header.serialize(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.body != null) {
				xmlWriter.writeEscaped(this.body.serialize(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.footer != null) {
				xmlWriter.writeEscaped(this.footer.serialize(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.certificate != null) {
				xmlWriter.writeEscaped(this.certificate.serialize(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.nonce != null) {
				xmlWriter.writeEscaped(this.nonce.serialize(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.algorithm != null) {
				xmlWriter.writeEscaped(this.algorithm.encode(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.meta != null) {
				xmlWriter.writeEscaped(this.meta.serialize(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.script != null) {
				xmlWriter.writeEscaped(this.script.serialize(namespacePrefix + "", namespaceURI));
			}

		if (processEfficiently)
			if (this.signature != null) {
				xmlWriter.writeRawBytes(this.signature.toBytes(namespacePrefix + "", namespaceURI));
			}

		if (this.stamp != null) {
			xmlWriter.writeEscaped(this.stamp.serialize(namespacePrefix + "", namespaceURI));
		}

		xmlWriter.writeOpenTag(tagNames[5]);
		byte[] bytes = xmlWriter.getOutput();

		if (!processEfficiently) {
			XmlNodeBase.setRegistry(new XmlNodeBase[2]);
		}

		return bytes;
	}

	public static ProjectDocument parse(Node node) throws XmlException {
		ProjectDocument projectDocument = new ProjectDocument();
		boolean processEfficiently = AbstractEnvelope.isDisabled();
		projectDocument.setNode(node);
		NodeList childNodes = node.getChildNodes();
		int i = 0;
		for (; i < childNodes.getLength(); i++) {
			if (!processEfficiently) {
				break;
			}

			String localName = childNodes.item(i).getLocalName();

			// text and other unnamed nodes are skipped
			if (localName == null) {
				continue;
			}

			if (localName.equals(tagNames[0]))
				projectDocument.setSubject(Footer.parse(childNodes.item(i)));

			else if (localName.equals(tagNames[1]))
				projectDocument.setKeyInfo(KeyInfo.parse(childNodes.item(i)));

			else if (localName.equals(tagNames[4]))
				projectDocument.setDigest(TextNode.parse(childNodes.item(i)));

			else if (localName.equals(tagNames[6]))
				projectDocument.setIssuer(TextElement3.parse(childNodes.item(i)));

			else if (localName.equals(tagNames[10]))
				projectDocument.setCertificate(CertificateInfo.parse(childNodes.item(i)));

			else if (localName.equals(tagNames[11]))
				projectDocument.setNonce(Form.parse(childNodes.item(i)));

			else if (localName.equals(tagNames[7]))
				projectDocument.setAlgorithm(ConfigSection.parse(childNodes.item(i)));

			else if (localName.equals(tagNames[3]))
				projectDocument.setSignature(ConfigSection2.parse(childNodes.item(i)));

			else if (localName.equals(tagNames[2]))
				projectDocument.setComment(Comment.parse(childNodes.item(i)));
		}

		if (childNodes.getLength() == 0) {
			throw new XmlException(tagNames[9]);
		}

		return projectDocument;
	}

}

package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element.CertificateInfo;
import pl.com.galmelix.xml.element.ConfigSection;
import pl.com.galmelix.xml.element.ConfigSection2;
import pl.com.galmelix.xml.element.Footer;
import pl.com.galmelix.xml.element.Form;
import pl.com.galmelix.xml.element.SignedRequest;
import pl.com.galmelix.xml.element.TextElement3;

public class ElementGroup extends SignedRequest {
	public static final String label;
	private static final String[] lookupStrings;

	static {
		String[] strings = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0006';
		int offset = -1;
		int key = 97;
		boolean lastBlock = false;
		// each chunk is XOR-decoded with the block key and a 7-entry mask
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 83;
						break;
					case 1:
						mask = 55;
						break;
					case 2:
						mask = 65;
						break;
					case 3:
						mask = 122;
						break;
					case 4:
						mask = 50;
						break;
					case 5:
						mask = 94;
						break;
					default:
						mask = 29;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = ""
					.length();
			chunkLength = '\u000f';
			offset = -1;
			key = 91;
			lastBlock = true;
		}
		lookupStrings = strings;
		label = lookupStrings[6];
	}
	
	public static ElementGroup parse(final Node input) throws XmlException {
		final ElementGroup elementGroup = new ElementGroup();
		final boolean release = ParserConfig.isRelease();
		elementGroup.setNode(input);
		final NodeList childNodes = input.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			if (release) {
				break;
			}
			final Node child = childNodes.item(i);
			final String localName = child.getLocalName();
			if (localName == null) {
				continue;
			}
			if (localName.equals(ElementGroup.lookupStrings[0])) {
				elementGroup.setCertificate(CertificateInfo.parse(child));
			} else if (localName.equals(ElementGroup.lookupStrings[4])) {
				elementGroup.setNonce(Form.parse(child));
			} else if (localName.equals(ElementGroup.lookupStrings[8])) {
				elementGroup.setIssuer(TextElement3.parse(child));
			} else if (localName.equals(ElementGroup.lookupStrings[9])) {
				elementGroup.setSignature(ConfigSection2.parse(child));
			} else if (localName.equals(ElementGroup.lookupStrings[3])) {
				elementGroup.setAlgorithm(ConfigSection.parseNode(child));
			} else if (localName.equals(ElementGroup.lookupStrings[1])) {
				elementGroup.setSubject(Footer.parse(child));
			} else if (localName.equals(ElementGroup.lookupStrings[5])) {
				elementGroup.setComment(Comment.parse(child));
			}
		}
		try {
			if (childNodes.getLength() == 0) {
				throw new XmlException(ElementGroup.lookupStrings[7]);
			}
			return elementGroup;
		}
		catch (XmlException ex) {
			throw rethrow(ex);
		}
	}
	
	private static XmlException rethrow(final XmlException ex) {
		return ex;
	}
	
	public byte[] encode(final String s, final String s2) {
		return this.serialize(ElementGroup.lookupStrings[2], s, s2);
	}
}

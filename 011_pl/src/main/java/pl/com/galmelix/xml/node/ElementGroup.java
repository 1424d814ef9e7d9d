package pl.com.galmelix.xml.node;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.DigestAlgorithm;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.SignatureAlgorithm;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;
import pl.com.galmelix.xml.tasks.embedded.Certificate2;

public class ElementGroup extends AbstractResultType {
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
				elementGroup.setDigestAlgorithm(DigestAlgorithm.decode(child));
			} else if (localName.equals(ElementGroup.lookupStrings[4])) {
				elementGroup.setSignatureAlgorithm(SignatureAlgorithm.decode(child));
			} else if (localName.equals(ElementGroup.lookupStrings[8])) {
				elementGroup.setDescription(Description.decode(child));
			} else if (localName.equals(ElementGroup.lookupStrings[9])) {
				elementGroup.setSigningCertificate(SigningCertificate.decode(child));
			} else if (localName.equals(ElementGroup.lookupStrings[3])) {
				elementGroup.setTimeStampingCertificate(TimeStampingCertificate.decode(child));
			} else if (localName.equals(ElementGroup.lookupStrings[1])) {
				elementGroup.setResult(Result.decode(child));
			} else if (localName.equals(ElementGroup.lookupStrings[5])) {
				elementGroup.setDataTimeStampingCertificate(Certificate2.decodeCertificate(child));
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
	
	public byte[] encode(final String prefix, final String encoding) {
		return this.encodeXML(ElementGroup.lookupStrings[2], prefix, encoding);
	}
}

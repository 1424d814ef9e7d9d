/*
 * Provides a CryptoMethod whose name is a canonicalization algorithm. It writes its XML element
 * through XmlWriter and canonicalizes a DOM subtree, either into a message digest or into raw
 * bytes. Both canonicalizing methods choose the canonicalizer from getKeyName(), so write must
 * have set a supported name first, as createMethod does. When XmlElementBase.isNotActive() is
 * true, the writers emit only the opening text.
 */
package pl.com.galmelix.xml.model2;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;

public class DigestMethod extends CryptoMethod {
	/**
	 * Four entries read by signWith and writeAttribute at fixed indexes.
	 */
	private static final String[] strings;

	static {
		// Same decoding scheme as CryptoMethod with keys 108 then 21 and other masks; both sources
		// start with chunk length 9, so at index 0 the first pass XORs with 108 ^ 54 = 90.
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		outer: while (true) {
			int key = 108;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				// each character is masked with the key and a value cycling over seven positions
				do {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 54;
							break;
						case 1:
							mask = 55;
							break;
						case 2:
							mask = 34;
							break;
						case 3:
							mask = 5;
							break;
						case 4:
							mask = 61;
							break;
						case 5:
							mask = 13;
							break;
						default:
							mask = 62;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (position < dataLength) {
					chunkLength = data.charAt(position);
					if (phase != 0) {
						continue outer;
					}
				} else if (phase == 0) {
					strings = decoded;
					break outer;
				} else {
					data = "";
					dataLength = "".length();
					chunkLength = '\t';
					position = -1;
				}
				key = 21;
				position++;
				chunk = data.substring(position, position + chunkLength);
				phase = 0;
			}
		}
	}

	public DigestMethod() {
		super();
	}

	@Override
	public byte[] signWith(String aNodeName, String aMethod, String aKeyName) {
		byte[] result = null;

		// aMethod and aKeyName only configure the writer; aNodeName prefixes the element text.
		XmlWriter writer = new XmlWriter(aMethod, aKeyName);

		writer.writeIndented(aNodeName + strings[2]);

		// When inactive, only the indented name is written, with no attribute and no close line.
		if (!XmlElementBase.isNotActive()) {
			if (keyName != null) {
				writer.writeAttribute(strings[0], keyName);
			}

			writer.writeCloseLine();
		}

		result = writer.getOutput();

		return result;
	}

	@Override
	public byte[] writeAttribute(String aNodeName, String aKeyName) {
		byte[] result = null;
		XmlWriter writer = new XmlWriter(aNodeName, aKeyName);

		// write header
		writer.writeIndented(Defaults.getPrefix() + strings[1]);

		boolean shouldNotActive = XmlElementBase.isNotActive();

		if (!shouldNotActive) {
			if (keyName != null) {
				// The attribute name here is strings[3], not the strings[0] used by signWith.
				writer.writeAttribute(strings[3], keyName);
			}

			writer.writeBlankLine(dirty);

			// write footer
			writer.writeOpenTag(Defaults.getPrefix() + strings[1]);

		}

		result = writer.getOutput();

		return result;
	}

	/**
	 * The digest algorithm comes from the enum's toString, so it must be a name
	 * MessageDigest.getInstance accepts.
	 */
	public byte[] digest(Node aNode, SupportedDigestAlgorithm aDigestAlgorithm)
			throws NoSuchAlgorithmException, CanonicalizationException {
		// create digest streams
		MessageDigest digest = MessageDigest.getInstance(aDigestAlgorithm.toString());
		DigestOutputStream stream = new DigestOutputStream(digest);

		CanonicalizerBase transformer = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(this.getKeyName()));

		// With no canonicalizer or a null node, nothing is written before computeDigest is called.
		if (transformer != null && aNode != null) {
			// configure stream for transformation
			transformer.setWriter(stream);

			// perform transformations
			transformer.engineCanonicalizeSubTree(aNode);

			// Flushed and closed before computeDigest so all canonical output has been passed to
			// the stream first.
			stream.flush();
			stream.close();
		}

		return stream.computeDigest();
	}

	/**
	 * Returns null for a null node, otherwise the canonical bytes of the subtree.
	 */
	public byte[] digestBytes(Node aNode) throws NoSuchAlgorithmException, CanonicalizationException {
		byte[] result = null;
		boolean shouldNotActive = XmlElementBase.isNotActive();

		if (aNode == null)
			return result;

		// create output stream
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		CanonicalizerBase transformer = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(this.getKeyName()));

		// When inactive, the stream is never given to the canonicalizer, so the returned array is
		// empty.
		if (shouldNotActive || transformer != null) {
			// configure stream for transformation
			if (!shouldNotActive) {
				transformer.setWriter(stream);
			}
			// perform transformations
			transformer.engineCanonicalizeSubTree(aNode);
		}
		result = stream.toByteArray();

		return result;
	}

}

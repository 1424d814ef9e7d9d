/*
 * Parses a DOM element into an Envelope. An optional attribute becomes the token, and recognised
 * child elements fill six parts through their own decoders: identity, signature, digest, trailer,
 * options and payload. serialize passes the fixed key string, together with nr and change, to the
 * inherited encode.
 */
package pl.com.galmelix.xml.parse;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.element2.BinaryResource;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidTo;

public class EncryptedRecord extends Envelope {
	public static final String key;
	private static final String[] texts;
	static {
		key = decrypt("");
		texts = new String[] { decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""), decrypt(""),
				decrypt(""), decrypt("") };
	}

	/**
	 * odszyfrowuje zaciemniony tekst (XOR z kluczem pięcioznakowym)
	 */
	private static String decrypt(String x) {
		char[] a = x.toCharArray();
		for (int m = 0; m < a.length; ++m) {
			// Uses the position-based XOR with this class's own five key values, where the entry
			// is m mod 5.
			a[m] = (char) (a[m] ^ (m % 5 == 0 ? 107 : m % 5 == 1 ? 125 : m % 5 == 2 ? 49 : m % 5 == 3 ? 88 : 37));
		}
		return new String(a).intern();
	}

	public byte[] serialize(String nr, String change) {
		return encode(key, nr, change);
	}

	public static EncryptedRecord parse(Node par) throws XmlException {
		EncryptedRecord parsed = new EncryptedRecord();
		parsed.setNode(par);
		NamedNodeMap attrMap = par.getAttributes();
		// getNamedItem returns null when the attribute is absent, and then the token is left
		// unset.
		Node token = attrMap.getNamedItem(texts[1]);
		if (token != null) {
			parsed.setToken(token.getNodeValue());
		}
		NodeList rawList = par.getChildNodes();
		for (int iX = 0; iX < rawList.getLength(); iX = iX + 1) {
			Node child = rawList.item(iX);
			String local = child.getLocalName();
			// Skips nodes with no local name. For repeated element names, the last one wins, and
			// unmatched names are ignored.
			if (local == null)
				continue;
			if (local.equals(texts[6])) {
				parsed.setIdentity(Subject.decode(child));
			} else if (local.equals(texts[0])) {
				parsed.setSignature(Issuer.decode(child));
			} else if (local.equals(texts[5])) {
				parsed.setDigest(Serial.decode(child));
			} else if (local.equals(texts[3])) {
				parsed.setTrailer(ValueElement2.parse(child));
			} else if (local.equals(texts[7])) {
				parsed.setOptions(ValidTo.decode(child));
			} else if (local.equals(texts[2])) {
				parsed.setPayload(BinaryResource.fromNode(child));
			}
		}
		// Checked after the loop against all child nodes, so whitespace-only content is enough to
		// avoid the exception.
		if (rawList.getLength() == 0) {
			throw new XmlException(texts[4]);
		}
		return parsed;
	}
}

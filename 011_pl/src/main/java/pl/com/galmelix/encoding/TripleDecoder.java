package pl.com.galmelix.encoding;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ay;

public class TripleDecoder implements ASN1Template {

	aa registry = new aa();

	public TripleDecoder() {
		registry.b(ay.d());
		registry.b(new Tag((long) 0), ay.d());
		registry.b(new Tag((long) 1), ay.d());
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return OptionalTriple.defaultTag.equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream in)
			throws InvalidBERException, IOException {
		return decode(OptionalTriple.defaultTag, in);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream in)
			throws InvalidBERException, IOException {
		int skip = ControlState.skipFlag();
		ad triples = (ad) registry.decode(tag, in);
		OptionalTriple optionalTriples = new OptionalTriple();

		ASN1Value tripleElement = triples.a(0);

		// a set control flag skips the first two elements and keys the last one on the first
		if (skip == 0) {
			if (null != tripleElement) {
				ay version = (ay) triples.a(0);
				optionalTriples.setVersion(version);
			}
			tripleElement = triples.a(1);
			if (null != tripleElement) {
				ay serialNumber = (ay) triples.a(1);
				optionalTriples.setSerialNumber(serialNumber);
			}
			tripleElement = triples.a(2);
		}

		if (null != tripleElement) {
			ay crlReason = (ay) triples.a(2);
			optionalTriples.setCrlReason(crlReason);
		}
		return optionalTriples;
	}

	private static final String fileNotSupportedMessage;

	static {
		// decodes the message text
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ (27 ^ ((index % 7) == 0 ? 2 : (index % 7) == 1 ? 75
					: (index % 7) == 2 ? 118 : (index % 7) == 3 ? 49 : (index % 7) == 4 ? 82
					: (index % 7) == 5 ? 70 : 82)));
			index++;
		} while (index < chars.length);
		fileNotSupportedMessage = new String(chars).intern();
	}

	public ASN1Value decodeFile(File inFile) throws IOException,
			InvalidBERException {
		throw new IOException(fileNotSupportedMessage);
	}

}

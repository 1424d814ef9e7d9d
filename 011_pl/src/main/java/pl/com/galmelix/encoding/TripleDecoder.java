/*
 * Decodes the SEQUENCE laid out by OptionalTriple back into an OptionalTriple. The registry
 * template, filled in the constructor, accepts three optional INTEGERs in order: untagged, tag 0
 * and tag 1. decode lets the registry parse the input, reads ControlState.skipFlag() once, and
 * copies the elements it finds through the setters. decodeFile throws instead of reading.
 */
package pl.com.galmelix.encoding;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;

public class TripleDecoder implements ASN1Template {

	/**
	 * Indexes 0, 1 and 2 in the decoded SEQUENCE follow the order in which the constructor adds
	 * these entries, so reordering them changes which field each value lands in.
	 */
	SEQUENCE.Template registry = new SEQUENCE.Template();

	public TripleDecoder() {
		registry.addOptionalElement(INTEGER.getTemplate());
		registry.addOptionalElement(new Tag((long) 0), INTEGER.getTemplate());
		registry.addOptionalElement(new Tag((long) 1), INTEGER.getTemplate());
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
		// The null checks below treat an absent optional element as null at its index. For
		// example, input SEQUENCE {2, [1] 7} with skip 0 gives version 2, no serial number and CRL
		// reason 7.
		SEQUENCE triples = (SEQUENCE) registry.decode(tag, in);
		OptionalTriple optionalTriples = new OptionalTriple();

		ASN1Value tripleElement = triples.elementAt(0);

		// a set control flag skips the first two elements and keys the last one on the first
		if (skip == 0) {
			if (null != tripleElement) {
				INTEGER version = (INTEGER) triples.elementAt(0);
				optionalTriples.setVersion(version);
			}
			tripleElement = triples.elementAt(1);
			if (null != tripleElement) {
				INTEGER serialNumber = (INTEGER) triples.elementAt(1);
				optionalTriples.setSerialNumber(serialNumber);
			}
			tripleElement = triples.elementAt(2);
		}

		if (null != tripleElement) {
			INTEGER crlReason = (INTEGER) triples.elementAt(2);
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
		// Every call fails with the message built in the static block, whatever the file.
		throw new IOException(fileNotSupportedMessage);
	}

}

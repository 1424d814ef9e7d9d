/*
 * Holds three optional INTEGERs, a version, a serial number and a CRL reason, and encodes them as
 * a SEQUENCE. The layout depends on ControlState.skipFlag(), read at each encode call. The
 * TripleDecoder returned by getDecoder reads the same three positions back: untagged, tag 0 and
 * tag 1.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;

public class OptionalTriple implements ASN1Value {

	static final Tag defaultTag = SEQUENCE.TAG;

	private INTEGER serialNumber;
	private INTEGER version;
	private INTEGER crlReason;

	public INTEGER getCrlReason() {
		return crlReason;
	}

	public void setCrlReason(INTEGER crlReason) {
		this.crlReason = crlReason;
	}

	public INTEGER getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(INTEGER serialNumber) {
		this.serialNumber = serialNumber;
	}

	public INTEGER getVersion() {
		return version;
	}

	public void setVersion(INTEGER version) {
		this.version = version;
	}

	@Override
	public void encode(OutputStream out) throws IOException {
		encode(defaultTag, out);
	}

	@Override
	public void encode(Tag tag, OutputStream out) throws IOException {
		int skip = ControlState.skipFlag();
		SEQUENCE triples = new SEQUENCE();
		// last decides whether the tag 1 element is written: with skip 0 it is reset to crlReason,
		// otherwise it stays the version. For example, skip 0, version 1, no serial and reason 4
		// give SEQUENCE {1, [1] 4}.
		INTEGER last = version;
		// a set control flag leaves out the first two elements and keys the last one on the version
		if (skip == 0) {
			if (null != version) {
				triples.addElement(version);
			}
			if (null != serialNumber) {
				triples.addElement(new Tag((long) 0), serialNumber);
			}
			last = crlReason;
		}
		if (null != last) {
			triples.addElement(new Tag((long) 1), crlReason);
		}
		triples.encode(tag, out);
	}

	@Override
	public Tag getTag() {
		return defaultTag;
	}

	private static final TripleDecoder decoder = new TripleDecoder();

	public static TripleDecoder getDecoder() {
		return decoder;
	}

}

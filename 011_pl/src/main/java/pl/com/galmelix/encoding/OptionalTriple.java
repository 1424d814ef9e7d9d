package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ay;

public class OptionalTriple implements ASN1Value {

	static final Tag defaultTag = ad.e;

	private ay serialNumber;
	private ay version;
	private ay crlReason;

	public ay getCrlReason() {
		return crlReason;
	}

	public void setCrlReason(ay crlReason) {
		this.crlReason = crlReason;
	}

	public ay getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(ay serialNumber) {
		this.serialNumber = serialNumber;
	}

	public ay getVersion() {
		return version;
	}

	public void setVersion(ay version) {
		this.version = version;
	}

	@Override
	public void encode(OutputStream out) throws IOException {
		encode(defaultTag, out);
	}

	@Override
	public void encode(Tag tag, OutputStream out) throws IOException {
		int skip = ControlState.skipFlag();
		ad triples = new ad();
		ay last = version;
		// a set control flag leaves out the first two elements and keys the last one on the version
		if (skip == 0) {
			if (null != version) {
				triples.a(version);
			}
			if (null != serialNumber) {
				triples.a(new Tag((long) 0), serialNumber);
			}
			last = crlReason;
		}
		if (null != last) {
			triples.a(new Tag((long) 1), crlReason);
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

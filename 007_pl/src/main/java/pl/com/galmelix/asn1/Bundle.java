/*
 * Models an ASN.1 SEQUENCE of a version INTEGER, an optional signer, a sequence of certificates
 * and an optional sequence of CRLs, and writes it through the JSS ASN.1 classes. Several methods
 * call MessageDecoder.getCode() or getFlag() and branch on whether the result is zero. Each encode
 * call builds a fresh SEQUENCE, wrapping version, signer and crls in EXPLICIT context tags [0],
 * [1] and [2], while certificates are added untagged. Decoding is left to the MetadataDecoder
 * returned by getTemplate.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

public class Bundle implements ASN1Value {
	/**
	 * One shared instance: encode compares versions by reference, so only this exact object is
	 * left out; a separately built INTEGER(0) is still written as [0].
	 */
	private static final INTEGER DEFAULT_VERSION = new INTEGER(0L);
	
	private INTEGER version;
	private org.mozilla.jss.asn1.ANY signer;
	private SEQUENCE certificates;
	private SEQUENCE crls;
	
	public static final Tag TAG = SEQUENCE.TAG;
	private static final MetadataDecoder TEMPLATE = new MetadataDecoder();
	
	public INTEGER getVersion() {
		return version;
	}
	
	public org.mozilla.jss.asn1.ANY getSigner() {
		return signer;
	}
	
	public int getCertificateCount() {
		int mode = MessageDecoder.getCode();
		
		// mode ^ 0 equals mode, so this only tests for a nonzero code; in that case a null
		// certificates list counts as zero.
		if((mode ^ 0) != 0) {
			if(certificates == null) return 0;
		}
		
		return certificates.size();
	}
	
	public ElementSeq getCertificate(int index) {
		return (ElementSeq) certificates.elementAt(index);
	}
	
	public int getCrlCount() {
		int mode = MessageDecoder.getCode();
		
		if((mode ^ 0) != 0) {
			if(crls == null) return 0;
		}
		
		// Either branch yields 0 for null crls, so callers can loop up to this count without a
		// null check.
		return crls == null ? 0 : crls.size();
	}
	
	public org.mozilla.jss.pkix.cert.Extension getCrl(int index) {
		return (org.mozilla.jss.pkix.cert.Extension) crls.elementAt(index);
	}
	
	public Bundle(
		INTEGER version,
		org.mozilla.jss.asn1.ANY signer,
		SEQUENCE crtList,
		SEQUENCE crlList) {
		
		int mode = MessageDecoder.getFlag();
		
		// For a zero flag a null version is replaced by the shared default, which encode then
		// omits because of the reference comparison.
		if((mode ^ 0) == 0) {
			version = (version != null ? version : DEFAULT_VERSION);
		}
		
		this.version = version;
		this.signer = signer;
		this.certificates = crtList;
		this.crls = crlList;
		
		return;
	}
	
	@Override
	public Tag getTag() {
		return TAG;
	}
	
	@Override
	public void encode(OutputStream os) throws IOException {
		encode(TAG, os);
	}
	
	@Override
	public void encode(Tag tag, OutputStream os) throws IOException {
		int mode = MessageDecoder.getFlag();
		SEQUENCE packet = new SEQUENCE();
		
		if((mode ^ 0) == 0) {
			if(this.version != DEFAULT_VERSION) packet.addElement(new EXPLICIT(Tag.get(0L), this.version));
		} else if(this.version != null && this.version != DEFAULT_VERSION) {
			packet.addElement(new EXPLICIT(Tag.get(0L), this.version));
		}
		
		if(signer != null) packet.addElement(new EXPLICIT(Tag.get(1L), signer));
		
		// Certificates go in untagged and in this position, between the optional [1] signer and
		// the optional [2] crls, whatever the flag.
		packet.addElement(certificates);
		
		// The optional crls are added to the packet only when present.
		if((mode ^ 0) == 0) {
			if(crls != null) packet.addElement(new EXPLICIT(Tag.get(2L), crls));
		} else {
			if(crls != null) packet.addElement(new EXPLICIT(Tag.get(2L), crls));
		}
		
		// A null tag means the SEQUENCE's own tag is used, and for a zero flag the method ends
		// after that single write.
		if(tag == null) {
			packet.encode(os);
			
			if((mode ^ 0) == 0) return;
		}
		
		packet.encode(tag, os);
		
		return;
	}
	
	public static MetadataDecoder getTemplate() {
		return TEMPLATE;
	}
	
	static INTEGER getDefaultVersion() {
		return DEFAULT_VERSION;
	}
	
}

/*
 * Holds a signed header, an algorithm identifier, a bit string and an optional array of
 * certificates, and converts them to and from DER as a SEQUENCE. Decoding goes through the shared
 * BagBundleDecoder, which builds a temporary BagBundle; the byte-array constructor then copies
 * that object's fields. The byte-array constructor also keeps the input bytes, so encode can write
 * them back unchanged. Values built from parts have no cached bytes and are encoded from their
 * fields.
 */
package pl.com.galmelix.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.certificate.Payload;
import pl.com.galmelix.certificate.SignedHeader;

public class BagBundle implements Payload {
	private SignedHeader info = null;
	private AlgorithmIdentifier data = null;
	private BIT_STRING extra = null;
	private Certificate entries[] = null;
	
	/**
	 * Bytes this instance was decoded from, or null when it was built from parts. When set and
	 * re-encoding is not forced, encode writes them as they are and ignores its tag argument.
	 */
	private byte[] encoded = null;

	public BagBundle(SignedHeader info, AlgorithmIdentifier data, BIT_STRING extra, Certificate entries[]) {
		this.info = info;
		this.data = data;
		this.extra = extra;
		this.entries = entries;
	}

	public BagBundle(OCTET_STRING asn1Value) throws InvalidBERException, IOException {
		this(asn1Value.toByteArray());
	}

	public BagBundle(byte[] encoded) throws InvalidBERException, IOException {
		this.encoded = encoded;
		// The input is read as a SEQUENCE under the default tag. The stored bytes are kept only if
		// this decode succeeds.
		BagBundle decoded  = (BagBundle) getDecoder2().decode(new ByteArrayInputStream(encoded));
		this.info = decoded.getInfo();
		this.data = decoded.getDecoder();
		this.extra = decoded.getDefaultTag();
		this.entries = decoded.getEntries();
	}
	
	@Override
	public Tag getTag() {
		return tag2;
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		boolean debug = SettingsRecordTemplate.isDebugOff();
		// Re-encodes from the fields when the flag forces it or no bytes are cached. In that case
		// the result is written as a SEQUENCE under the tag passed in.
		if (debug || (this.encoded == null)) {
			SEQUENCE ad = new SEQUENCE();
			ad.addElement(this.info);
			ad.addElement(this.data);
			if (!debug) {
				ad.addElement(this.extra);
				if (this.entries != null) {
					SEQUENCE entries = new SEQUENCE();
					for (Certificate e : this.entries)
						entries.addElement(e);
					// Certificates go in a nested SEQUENCE under explicit tag 0, which matches the
					// optional last element BagBundleDecoder reads. A null array leaves this
					// element out.
					ad.addElement(new EXPLICIT(new Tag(0L), entries));
				}
			}
			ad.encode(tag, ostream);
			return;
		}
		ostream.write(this.encoded);
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		encode(tag2, ostream);
	}

	@Override
	public OCTET_STRING getValue() {
		// No OCTET_STRING form is kept, so this always returns null.
		return null;
	}

	public SignedHeader getInfo() {
		return this.info;
	}

	/**
	 * @return the data
	 */
	public AlgorithmIdentifier getDecoder() {
		return data;
	}

	public BIT_STRING getDefaultTag() {
		return extra;
	}

	public int getEntryCount() {
		// A null array returns 0 only when this flag is on. Otherwise the length is read directly
		// from the array.
		boolean debug = SettingsRecordTemplate.isDebug();
		if (debug) {
			if (entries == null)
				return 0;
		}
		return entries.length;
	}

	public Certificate[] getEntries() {
		return entries;
	}

	public Certificate getEntry(int idx) {
		boolean debug = SettingsRecordTemplate.isDebug();
		if (debug) {
			if (entries == null)
				return null;
		}
		// The index goes straight to the array, so it must lie in 0 to getEntryCount() - 1.
		return entries[idx];
	}

	public static BagBundleDecoder getDecoder2() {
		return decoder2;
	}

	/**
	 * @return the tag
	 */
	static Tag getTag2() {
		return tag2;
	}
	
	private static final Tag tag2 = SEQUENCE.TAG;
	private static final BagBundleDecoder decoder2 = new BagBundleDecoder();

}

package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ac;

public class RevokedEntries implements ASN1Value {

	private EntryInfo entryInfo;

	private ac entries;

	private ac encoder;

	private static final Tag tag = ac.e;
	
	private static final RevokedEntriesDecoder decoder = new RevokedEntriesDecoder();
	
	public EntryInfo getEntryInfo() {
		
		return entryInfo;
	}
	
	public int size() {
		
		return (ReasonedEntryDecoder.getLabel() == null || entries != null) ? entries.a() : 0;
	}
	
	public org.mozilla.jss.pkix.cert.a getEntry(int i) {
		
		String label = ReasonedEntryDecoder.getLabel();
		if (label != null && entries == null)
			throw new ArrayIndexOutOfBoundsException();
		
		return (org.mozilla.jss.pkix.cert.a) (label == null ? entries : entries.a(i));
	}
	
	public RevokedEntries(EntryInfo entryInfo, ac entries) {

		String label = ReasonedEntryDecoder.getLabel();

		this.encoder = new ac();

		this.entryInfo = entryInfo;
		encoder.a(entryInfo);

		if (label == null) {
			entries.a(entries);
			return;
		}

		if (entries != null) {
			this.entries = entries;
			encoder.a(entries);
		}		
	}

	@Override
	public Tag getTag() {
		
		return tag;
	}

	@Override
	public void encode(OutputStream ostream) throws IOException {
		
		this.encode(tag, ostream);
	}

	@Override
	public void encode(Tag tag, OutputStream ostream) throws IOException {
		
		encoder.encode(tag, ostream);
	}

	public static RevokedEntriesDecoder getDecoder() {
		
		return decoder;
	}
	
	static Tag getTagValue() {
		
		return tag;
	}
}

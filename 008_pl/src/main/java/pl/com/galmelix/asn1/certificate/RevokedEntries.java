/*
 * Wraps an entry info and an optional SEQUENCE of extensions and encodes them as one SEQUENCE. Its
 * size and element access depend on the shared label in ReasonedEntryDecoder. With a label set, a
 * null entries list counts as empty and is left out of the encoding.
 */
package pl.com.galmelix.asn1.certificate;

import org.mozilla.jss.pkix.cert.Extension;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class RevokedEntries implements ASN1Value {

	private EntryInfo entryInfo;

	private SEQUENCE entries;

	private SEQUENCE encoder;

	private static final Tag tag = SEQUENCE.TAG;
	
	private static final RevokedEntriesDecoder decoder = new RevokedEntriesDecoder();
	
	public EntryInfo getEntryInfo() {
		
		return entryInfo;
	}
	
	public int size() {
		
		// For example, with a label set and no entries list this returns 0 instead of
		// dereferencing null.
		return (ReasonedEntryDecoder.getLabel() == null || entries != null) ? entries.size() : 0;
	}
	
	public Extension getEntry(int i) {
		
		String label = ReasonedEntryDecoder.getLabel();
		if (label != null && entries == null)
			throw new ArrayIndexOutOfBoundsException();
		
		// Elements are cast to Extension, so a list holding other types fails here with
		// ClassCastException.
		return (Extension) (label == null ? entries : entries.elementAt(i));
	}
	
	public RevokedEntries(EntryInfo entryInfo, SEQUENCE entries) {

		String label = ReasonedEntryDecoder.getLabel();

		this.encoder = new SEQUENCE();

		this.entryInfo = entryInfo;
		encoder.addElement(entryInfo);

		if (label == null) {
			entries.addElement(entries);
			return;
		}

		// Only a non-null list is stored and appended; otherwise entries stays null and the
		// SEQUENCE encodes just the entry info.
		if (entries != null) {
			this.entries = entries;
			encoder.addElement(entries);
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
